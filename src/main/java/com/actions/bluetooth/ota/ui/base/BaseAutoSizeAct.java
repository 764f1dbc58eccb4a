/*
 * Base activity that tells the AutoSize library to scale layouts by screen height, against a
 * design height of 812 dp.
 */
package com.actions.bluetooth.ota.ui.base;

import androidx.appcompat.app.AppCompatActivity;

import me.jessyan.autosize.internal.CustomAdapt;

public class BaseAutoSizeAct extends AppCompatActivity implements CustomAdapt {
  @Override
  public boolean isBaseOnWidth() {
    return false;
  }

  @Override
  public float getSizeInDp() {
    return 812;
  }
}
