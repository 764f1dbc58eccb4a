// Stand-in for BaseRecyclerViewAdapterHelper 3 (com.chad.library.adapter.base): a single-layout
// RecyclerView adapter over a mutable list, with footer views after the data rows, item and child
// click listeners (positions are data positions) and a convert(holder, item) binding hook.
package com.chad.library.adapter.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.lang.reflect.Constructor;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;

public abstract class BaseQuickAdapter<T, VH extends BaseViewHolder>
    extends RecyclerView.Adapter<VH> {
  public static final int FOOTER_VIEW = 0x10000333;

  private final int layoutResId;
  private List<T> data;
  private LinearLayout footerLayout;
  private final LinkedHashSet<Integer> childClickViewIds = new LinkedHashSet<>();
  private OnItemClickListener onItemClickListener;
  private OnItemChildClickListener onItemChildClickListener;

  public BaseQuickAdapter(int layoutResId, List<T> data) {
    this.layoutResId = layoutResId;
    this.data = data == null ? new ArrayList<>() : data;
  }

  public BaseQuickAdapter(int layoutResId) {
    this(layoutResId, null);
  }

  /** Binds one data item to its row. */
  protected abstract void convert(VH holder, T item);

  /** The adapter's list itself (never null); changes need a notify call to show. */
  public List<T> getData() {
    return data;
  }

  /** Uses this very list object as the data (null means a new empty list) and refreshes. */
  public void setNewInstance(List<T> list) {
    data = list == null ? new ArrayList<>() : list;
    notifyDataSetChanged();
  }

  /** Replaces the contents of the current list with these items and refreshes. */
  public void setList(Collection<? extends T> list) {
    if (list != data) {
      data.clear();
      if (list != null) {
        data.addAll(list);
      }
    }
    notifyDataSetChanged();
  }

  public void addData(T item) {
    // Refreshes the whole list, whereas the library's addData(T) notifies only the inserted row.
    data.add(item);
    notifyDataSetChanged();
  }

  public T getItem(int position) {
    return data.get(position);
  }

  public int getItemPosition(T item) {
    return item == null ? -1 : data.indexOf(item);
  }

  public void addFooterView(View view) {
    if (footerLayout == null) {
      footerLayout = new LinearLayout(view.getContext());
      footerLayout.setOrientation(LinearLayout.VERTICAL);
      footerLayout.setLayoutParams(new RecyclerView.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
    if (view.getParent() instanceof ViewGroup) {
      ((ViewGroup) view.getParent()).removeView(view);
    }
    footerLayout.addView(view);
    notifyDataSetChanged();
  }

  public void removeAllFooterView() {
    if (footerLayout != null) {
      // Drops the footer layout and refreshes everything, whereas the library keeps its footer
      // layout and notifies only the removed footer row.
      footerLayout.removeAllViews();
      footerLayout = null;
      notifyDataSetChanged();
    }
  }

  public boolean hasFooterLayout() {
    return footerLayout != null && footerLayout.getChildCount() > 0;
  }

  public LinearLayout getFooterLayout() {
    return footerLayout;
  }

  public void addChildClickViewIds(int... viewIds) {
    for (int id : viewIds) {
      childClickViewIds.add(id);
    }
  }

  public void setOnItemClickListener(OnItemClickListener listener) {
    onItemClickListener = listener;
  }

  public void setOnItemChildClickListener(OnItemChildClickListener listener) {
    onItemChildClickListener = listener;
  }

  public OnItemClickListener getOnItemClickListener() {
    return onItemClickListener;
  }

  public OnItemChildClickListener getOnItemChildClickListener() {
    return onItemChildClickListener;
  }

  @Override
  public int getItemCount() {
    return data.size() + (hasFooterLayout() ? 1 : 0);
  }

  @Override
  public int getItemViewType(int position) {
    // Positions map straight to data because this stub has no header or empty-view rows, which the
    // library adds and accounts for in its positions.
    return position < data.size() ? 0 : FOOTER_VIEW;
  }

  @Override
  public VH onCreateViewHolder(ViewGroup parent, int viewType) {
    if (viewType == FOOTER_VIEW) {
      if (footerLayout.getParent() instanceof ViewGroup) {
        ((ViewGroup) footerLayout.getParent()).removeView(footerLayout);
      }
      return createBaseViewHolder(footerLayout);
    }
    View view = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
    return createBaseViewHolder(view);
  }

  @Override
  public void onBindViewHolder(VH holder, int position) {
    if (holder.getItemViewType() == FOOTER_VIEW) {
      return;
    }
    bindClicks(holder);
    convert(holder, data.get(position));
  }

  private void bindClicks(VH holder) {
    if (onItemClickListener != null) {
      holder.itemView.setOnClickListener(v -> {
        int pos = holder.getBindingAdapterPosition();
        if (pos != RecyclerView.NO_POSITION && pos < data.size() && onItemClickListener != null) {
          onItemClickListener.onItemClick(this, v, pos);
        }
      });
    }
    if (onItemChildClickListener != null) {
      for (int id : childClickViewIds) {
        View child = holder.itemView.findViewById(id);
        if (child == null) {
          continue;
        }
        child.setOnClickListener(v -> {
          int pos = holder.getBindingAdapterPosition();
          if (pos != RecyclerView.NO_POSITION && pos < data.size()
              && onItemChildClickListener != null) {
            onItemChildClickListener.onItemChildClick(this, v, pos);
          }
        });
      }
    }
  }

  /** Gives the footer row the full width of a grid. */
  @Override
  public void onAttachedToRecyclerView(RecyclerView recyclerView) {
    super.onAttachedToRecyclerView(recyclerView);
    RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
    if (manager instanceof GridLayoutManager) {
      GridLayoutManager grid = (GridLayoutManager) manager;
      GridLayoutManager.SpanSizeLookup defaultLookup = grid.getSpanSizeLookup();
      grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
        @Override
        public int getSpanSize(int position) {
          return getItemViewType(position) == FOOTER_VIEW ? grid.getSpanCount()
              : defaultLookup.getSpanSize(position);
        }
      });
    }
  }

  /** Creates VH through its (View) constructor when VH is a BaseViewHolder subclass. */
  @SuppressWarnings("unchecked")
  protected VH createBaseViewHolder(View view) {
    Class<?> type = findViewHolderClass();
    if (type != null && type != BaseViewHolder.class) {
      try {
        Constructor<?> constructor = type.getDeclaredConstructor(View.class);
        constructor.setAccessible(true);
        return (VH) constructor.newInstance(view);
      } catch (ReflectiveOperationException | RuntimeException ignored) {
        // falls back to a plain BaseViewHolder below
      }
    }
    return (VH) new BaseViewHolder(view);
  }

  private Class<?> findViewHolderClass() {
    for (Class<?> c = getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
      Type type = c.getGenericSuperclass();
      if (type instanceof ParameterizedType) {
        for (Type arg : ((ParameterizedType) type).getActualTypeArguments()) {
          Type raw = arg instanceof ParameterizedType ? ((ParameterizedType) arg).getRawType() : arg;
          if (raw instanceof Class && BaseViewHolder.class.isAssignableFrom((Class<?>) raw)) {
            return (Class<?>) raw;
          }
        }
      }
    }
    return null;
  }
}
