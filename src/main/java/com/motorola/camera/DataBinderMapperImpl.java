/*
 * Data-binding lookup that turns a layout resource and its inflated root view into a binding
 * object. A layout id is first mapped to a small internal index, then the root view's tag picks
 * between the h383dp-normal variant and the default one. Layouts outside the table yield null, and
 * collectDependencies names the library's base adapters mapper as its one dependency.
 */
package com.motorola.camera;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.ViewDataBinding;

import com.motorola.camera.databinding.CliOnboardFragmentBindingH383dpNormalImpl;
import com.motorola.camera.databinding.CliOnboardFragmentBindingImpl;
import com.motorola.camera.databinding.ControlBarSettingItemBindingH383dpNormalImpl;
import com.motorola.camera.databinding.ControlBarSettingItemBindingImpl;
import com.motorola.camera.databinding.ControlBarSettingValueItemBindingH383dpNormalImpl;
import com.motorola.camera.databinding.ControlBarSettingValueItemBindingImpl;
import com.motorola.camera.databinding.SuperSlowMotionActivityBindingH383dpNormalImpl;
import com.motorola.camera.databinding.SuperSlowMotionActivityBindingImpl;
import com.motorola.camera3.R;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Maps R.layout ids to the indices 1 to 4 used by the switch; the capacity of 4 matches the
   * entries added below.
   */
  public static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(4);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.cli_onboard_fragment, 1);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.control_bar_setting_item, 2);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.control_bar_setting_value_item, 3);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.super_slow_motion_activity, 4);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(View view, int layoutId) {
    // SparseIntArray.get returns 0 for an id not in the table, so the check below sends unknown
    // layouts straight to the null return.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // A tag is required only for known layouts; a missing one throws rather than guessing a
      // variant.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Indices come only from the table, so each case either returns a binding or throws.
      switch(localizedLayoutId) {
        case  1: {
          // The h383dp-normal tag is tested first: a view tagged
          // layout-h383dp-normal/cli_onboard_fragment_0 gets the qualified binding,
          // layout/cli_onboard_fragment_0 gets the default one, and any other tag throws, naming
          // the received value.
          if ("layout-h383dp-normal/cli_onboard_fragment_0".equals(tag)) {
            return new CliOnboardFragmentBindingH383dpNormalImpl(view);
          }
          if ("layout/cli_onboard_fragment_0".equals(tag)) {
            return new CliOnboardFragmentBindingImpl(view);
          }
          throw new IllegalArgumentException("The tag for cli_onboard_fragment is invalid. Received: " + tag);
        }
        case  2: {
          if ("layout-h383dp-normal/control_bar_setting_item_0".equals(tag)) {
            return new ControlBarSettingItemBindingH383dpNormalImpl(view);
          }
          if ("layout/control_bar_setting_item_0".equals(tag)) {
            return new ControlBarSettingItemBindingImpl(view);
          }
          throw new IllegalArgumentException("The tag for control_bar_setting_item is invalid. Received: " + tag);
        }
        case  3: {
          if ("layout-h383dp-normal/control_bar_setting_value_item_0".equals(tag)) {
            return new ControlBarSettingValueItemBindingH383dpNormalImpl(view);
          }
          if ("layout/control_bar_setting_value_item_0".equals(tag)) {
            return new ControlBarSettingValueItemBindingImpl(view);
          }
          throw new IllegalArgumentException("The tag for control_bar_setting_value_item is invalid. Received: " + tag);
        }
        case  4: {
          if ("layout-h383dp-normal/super_slow_motion_activity_0".equals(tag)) {
            return new SuperSlowMotionActivityBindingH383dpNormalImpl(view);
          }
          if ("layout/super_slow_motion_activity_0".equals(tag)) {
            return new SuperSlowMotionActivityBindingImpl(view);
          }
          throw new IllegalArgumentException("The tag for super_slow_motion_activity is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when the layout id is not in the table.
    return null;
  }

}
