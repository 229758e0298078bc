/*
 * Creates PlaceHolderController objects that show placeholder views over an Activity, a Fragment's
 * view or any View. Builder collects PlaceHolder classes: install() stores one shared manager in a
 * static field, while build() makes an independent one. getInstance() lazily installs a default
 * manager holding only LoadingPlaceholder when none exists yet. After that, a later install() with
 * other classes returns the earlier instance and its builder. Each bind call wraps a fresh
 * PlaceHolderAttacher target and passes this manager's builder to a new controller.
 */
package com.talrobex.superboost.ui.widget.e;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.MainThread;
import androidx.fragment.app.Fragment;

import com.talrobex.superboost.ui.widget.e.c.LoadingPlaceholder;
import com.talrobex.superboost.ui.widget.placeholderview.core.PlaceHolder;
import com.talrobex.superboost.ui.widget.placeholderview.core.PlaceHolderAttacher;
import com.talrobex.superboost.ui.widget.placeholderview.core.PlaceHolderController;
import com.talrobex.superboost.ui.widget.placeholderview.core.PlaceHolderTarget;

import java.util.Arrays;
import java.util.HashSet;

public class PlaceholderManager implements PlaceholderProvider {

    /**
     * volatile pairs with the double-checked lock in Builder.install, so a thread that sees a
     * non-null instance also sees its builder set.
     */
    private volatile static PlaceholderManager instance;

    /**
     * The same Builder object is passed to every controller this manager creates.
     */
    @NonNull
    private Builder builder;

    public PlaceholderManager(@NonNull Builder builder) {
        this.builder = builder;
    }

    /**
     * This method is not synchronized itself, but install() is. install's return value is ignored
     * here, and the static field is read again after it has been set.
     */
    public static PlaceholderManager getInstance() {
        if (instance == null) {
            new PlaceholderManager.Builder()
                    .addPlaceholders(LoadingPlaceholder.class)
                    .install();
        }
        return instance;
    }

    @NonNull
    @Override
    public PlaceHolderController bind(@NonNull Activity activity) {
        PlaceHolderAttacher target = new PlaceHolderAttacher();
        PlaceHolderTarget attachTarget = target.attachToActivity(activity);

        return new PlaceHolderController(builder, attachTarget);
    }

    @NonNull
    @Override
    public PlaceHolderController bind(@NonNull Fragment fragment) {
        // Bind only once the fragment has a view: requireView throws IllegalStateException before
        // the view is created or after it is destroyed.
        PlaceHolderAttacher target = new PlaceHolderAttacher();
        // A Fragment is bound through its own view, so the placeholder covers the fragment alone.
        PlaceHolderTarget attachTarget = target.attachToView(fragment.requireView());

        return new PlaceHolderController(builder, attachTarget);
    }

    @NonNull
    @Override
    public PlaceHolderController bind(@NonNull View view) {
        PlaceHolderAttacher target = new PlaceHolderAttacher();
        PlaceHolderTarget attachTarget = target.attachToView(view);

        return new PlaceHolderController(builder, attachTarget);
    }

    public static class Builder {

        @NonNull
        private HashSet<Class<? extends PlaceHolder>> placeholderClasses = new HashSet<>();

        /**
         * Add custom placeholder class to manager.
         *
         * @return Builder for fluent chain.
         */
        public Builder addPlaceholders(@NonNull Class<? extends PlaceHolder>... placeholders) {
            // Passing no classes leaves the set unchanged.
            placeholderClasses.addAll(Arrays.asList(placeholders));
            return this;
        }

        @NonNull
        public HashSet<Class<? extends PlaceHolder>> getPlaceholders() {
            // Returns the live set, not a copy, so changes made through it affect this builder.
            return placeholderClasses;
        }

        @MainThread
        public PlaceholderManager install() {
            // The outer check skips the lock once an instance exists, and the inner check stops
            // two threads from both creating a manager. If an instance already exists, this
            // builder is ignored and the existing manager is returned.
            if (instance == null) {
                synchronized (PlaceholderManager.class) {
                    if (instance == null) {
                        instance = new PlaceholderManager(this);
                    }
                }
            }
            return instance;
        }

        /**
         * Create PlaceholderManager instance, you can manage this instance by yourselves.
         *
         * @return PlaceholderManager instance.
         */
        @MainThread
        public PlaceholderManager build() {
            // Not stored in the static field, so getInstance() never returns a manager made here.
            return new PlaceholderManager(this);
        }
    }

}
