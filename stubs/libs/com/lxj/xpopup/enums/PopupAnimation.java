// Stand-in for XPopup (com.lxj.xpopup): the animation kinds a popup may ask for. The stand-in shows
// and hides popups instantly, so the value is only stored.
package com.lxj.xpopup.enums;

public enum PopupAnimation {
  ScaleAlphaFromCenter, ScaleAlphaFromLeftTop, ScaleAlphaFromRightTop, ScaleAlphaFromLeftBottom,
  ScaleAlphaFromRightBottom, TranslateAlphaFromLeft, TranslateAlphaFromRight, TranslateAlphaFromTop,
  TranslateAlphaFromBottom, TranslateFromLeft, TranslateFromRight, TranslateFromTop,
  TranslateFromBottom, ScrollAlphaFromLeft, ScrollAlphaFromTop, NoAnimation
}
