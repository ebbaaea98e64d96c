/*
 * Opens any Fragment full-screen in its own activity. The fragment class travels in the intent as
 * the serializable extra "clazz". On first creation the activity instantiates that class, hands it
 * every intent extra as arguments and adds it to the content view under its simple class name.
 * Later, permission and activity results that reach the activity are passed on to the fragment
 * found by that same tag. The static helpers build the intent, merge optional arguments into it,
 * and start the activity either plainly or for a result.
 */
package com.tornetia.um.travel.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

public class FragmentContainer extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only on first creation; after a recreation the fragment manager restores the fragment
        // itself, and adding another here would stack a second copy.
        if (savedInstanceState == null) {
            Class<? extends Fragment> clazz = (Class<? extends Fragment>) getIntent().getSerializableExtra("clazz");
            FragmentManager manager = getSupportFragmentManager();
            try {
                // Needs a public no-argument constructor; any failure is printed and leaves the
                // activity empty.
                Fragment fragment = clazz.newInstance();
                // The arguments include the "clazz" extra itself alongside the caller's extras.
                fragment.setArguments(getIntent().getExtras());
                // The simple class name used as the tag is what the result forwarding below looks
                // up.
                manager
                        .beginTransaction()
                        .add(android.R.id.content, fragment, clazz.getSimpleName())
                        .commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Class<? extends Fragment> clazz = (Class<? extends Fragment>) getIntent().getSerializableExtra("clazz");
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(clazz.getSimpleName());
        fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Class<? extends Fragment> clazz = (Class<? extends Fragment>) getIntent().getSerializableExtra("clazz");
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(clazz.getSimpleName());
        fragment.onActivityResult(requestCode, resultCode, data);
    }

    public static void startActivity(Activity activity, Class<? extends Fragment> clazz) {
        startActivity(activity, clazz, null);
    }

    public static void startActivity(Activity activity, Class<? extends Fragment> clazz, Bundle args) {
        Intent intent = new Intent(activity, FragmentContainer.class);
        intent.putExtra("clazz", clazz);
        // putExtras copies every key, so args must not use "clazz" or the fragment class would be
        // replaced.
        if (args != null)
            intent.putExtras(args);
        activity.startActivity(intent);
    }

    public static void startActivityForResult(Activity activity, Class<? extends Fragment> clazz, int requestCode) {
        startActivityForResult(activity, clazz, null, requestCode);
    }

    public static void startActivityForResult(Activity activity, Class<? extends Fragment> clazz, Bundle args, int requestCode) {
        Intent intent = new Intent(activity, FragmentContainer.class);
        intent.putExtra("clazz", clazz);
        if (args != null)
            intent.putExtras(args);
        activity.startActivityForResult(intent, requestCode);
    }
}
