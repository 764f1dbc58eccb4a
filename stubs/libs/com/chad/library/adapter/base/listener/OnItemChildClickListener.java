// Stand-in for BaseRecyclerViewAdapterHelper 3 (com.chad.library.adapter.base): click on a child
// view registered with addChildClickViewIds; position is the data position.
package com.chad.library.adapter.base.listener;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

public interface OnItemChildClickListener {
  void onItemChildClick(BaseQuickAdapter<?, ?> adapter, View view, int position);
}
