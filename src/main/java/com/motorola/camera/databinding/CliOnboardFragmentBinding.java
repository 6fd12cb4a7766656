/*
 * Base binding for the CLI onboarding fragment layout, holding typed references to its navigation
 * button, close button and view pager. Subclasses pull these out of the inflated view tree and
 * pass them to the constructor, so the fields are final and set once per inflation.
 */
package com.motorola.camera.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.motorola.camera.cli.onboard.CliOnboardViewPager;
import com.motorola.camera3.R;

public abstract class CliOnboardFragmentBinding extends ViewDataBinding {
    public static final int clinitFlag;
    public final Button buttonNavigation;
    public final ImageButton smallCliOnboardClose;
    public final CliOnboardViewPager viewPager;

    static {
        clinitFlag = 0;
    }

    public CliOnboardFragmentBinding(View rootView, Button button, ImageButton imageButton, CliOnboardViewPager cliOnboardViewPager) {
        // Passes 0 where ControlBarSettingItemBinding passes 1; that subclass observes one field
        // (local id 0), while the onboarding layout observes none.
        super(0, rootView);
        this.buttonNavigation = button;
        this.smallCliOnboardClose = imageButton;
        this.viewPager = cliOnboardViewPager;
    }

    /**
     * Inflates cli_onboard_fragment; the mapper picks the binding of the layout variant used.
     */
    public static CliOnboardFragmentBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.cli_onboard_fragment, root, attachToRoot);
    }
}
