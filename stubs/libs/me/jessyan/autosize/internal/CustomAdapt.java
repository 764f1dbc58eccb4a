// Stand-in for AndroidAutoSize (me.jessyan.autosize): the interface an Activity implements to pick
// its own design size. Nothing in the stand-in rescales density; the values are only declared.
package me.jessyan.autosize.internal;

public interface CustomAdapt {
  /** True to adapt by screen width, false by screen height. */
  boolean isBaseOnWidth();

  /** Design size in dp of the side chosen by isBaseOnWidth(). */
  float getSizeInDp();
}
