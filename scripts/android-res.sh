#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that Maven resolved, puts their
# classes into target/classes, merges their resources with src/main/res through Debian's aapt v1 into
# the R classes and target/app.ap_, and writes the config that tells Robolectric where those are.
# Usage: android-res.sh <file listing the AARs, colon-separated> <project dir>
set -euo pipefail
cp_list=$(cat "$1"); base="$2"; target="$base/target"
aars="$target/aars"; gen="$target/generated-sources/r"; classes="$target/classes"
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$aars" "$gen" "$classes" "$target/test-classes/com/android/tools"
res_args=(); packages=()
IFS=':' read -r -a entries <<< "$cp_list"
for aar in "${entries[@]}"; do
  case "$aar" in *.aar) ;; *) continue ;; esac
  name=$(basename "$aar" .aar)
  dir="$aars/$name"
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$classes"
    for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes"; done
    # aapt v1 reads neither <id name="x"/> nor a format on an android: attribute.
    if [ -d "$dir/res" ]; then
      find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#(<attr [^>]*name="android:[^"]*"[^>]*) format="[^"]*"#\1#g' \
        -e 's#(<attr [^>]*)format="[^"]*"([^>]*name="android:[^"]*")#\1\2#g' {} +
    fi
    touch "$dir/.done"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && packages+=("$pkg")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --non-constant-id -J "$gen" -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_args[@]}" -I "$framework" --extra-packages "$extra" -F "$target/app.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/app.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.actions.bluetooth.ota
PROPS
