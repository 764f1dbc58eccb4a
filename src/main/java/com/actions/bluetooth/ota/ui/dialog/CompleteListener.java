/*
 * Callback that MatrixDialog runs once it has worked through all of its devices.
 */
package com.actions.bluetooth.ota.ui.dialog;

public interface CompleteListener {
  void onComplete();
}
