/*
 * Shows one page of an intro slider about permissions. The page's position indexes four parallel
 * arrays of six entries each, for title, description, icon and background. The allow button or the
 * logo asks for that page's permission. On the last page the button instead asks to confirm never
 * asking. When a page becomes visible, it first runs the step this fragment read from the
 * application object in onCreate, then stores its own step there, so swiping on re-triggers the
 * earlier request. Location and phone state go through EasyPermissions with request codes 25 and
 * 35, and a location grant leads to a fix stored in PobrezaDiscipulos.location. Overlay and
 * autostart open system screens.
 */
package biblia.nuevo.testamento.espanol;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.gms.location.LocationResult;

import java.lang.ref.WeakReference;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class PermissionPageFragment extends Fragment implements EasyPermissions.PermissionCallbacks, LocationHelper.LocationCallback {

    private final Analytics analytics = Analytics.INSTANCE;
    private final AppHelper utils = AppHelper.INSTANCE;
    private Context context;
    /**
     * Index from 0 to 5 into the four arrays below; any other value makes onViewCreated throw.
     */
    private int position;
    /**
     * The arrays are parallel by index, and the titleIds entries also act as step keys in the
     * switches below.
     */
    private static final int[] titleIds = {
            R.string.permissions_subtitle,
            R.string.location_title,
            R.string.phone_state_title,
            R.string.overlay_title,
            R.string.autostart_title,
            R.string.finish_title
    };
    private static final int[] descriptionIds = {
            R.string.permissions_desc,
            R.string.location_desc,
            R.string.phone_state_desc,
            R.string.overlay_desc,
            R.string.autostart_desc,
            R.string.finish_desc
    };
    
    private static final int[] iconIds = {
            R.drawable.ic_list,
            R.drawable.ic_location,
            R.drawable.ic_phone_state,
            R.drawable.ic_overlay,
            R.drawable.ic_start,
            R.drawable.ic_checked
    };

    private static final int[] backgroundIds = {
            R.drawable.gradient_bg,
            R.drawable.gradient_bg,
            R.drawable.gradient_bg,
            R.drawable.gradient_bg,
            R.drawable.gradient_bg,
            R.drawable.gradient_bg
    };
    /**
     * Holds the title string id of a step, or 0 for none; 0 matches no case in
     * applyPermissionStep.
     */
    private int pendingStep = 0;
    private SharedPreferences preferences;
    private LocationHelper locationHelper;

    private Runnable timeoutTask;
    private final PermissionPageHandler handler = new PermissionPageHandler(this);

    /**
     * position picks which entry of the arrays this page shows.
     */
    public static PermissionPageFragment newInstance(int position, int quantity) {
        PermissionPageFragment pageFragment = new PermissionPageFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("slider-position", position);
        bundle.putInt("slider-quantity", quantity);
        pageFragment.setArguments(bundle);
        return pageFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.gloria_destruir, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the fragment has no context, preferences stays null, which is why later writes check
        // it first.
        context = getContext();
        if (context != null) {
            preferences = utils.getPreferences(context);
        }
        // The step is kept on the application object, so it is shared across all pages of the
        // slider.
        pendingStep = ((PobrezaDiscipulos) requireActivity().getApplication()).getPendingStep();
        if (getArguments() != null) {
            position = getArguments().getInt("slider-position");
            getArguments().getInt("slider-quantity");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.setBackground(requireActivity().getDrawable(backgroundIds[position]));

        TextView subTitle = view.findViewById(R.id.subTitle);
        TextView description = view.findViewById(R.id.description);
        ImageView logo = view.findViewById(R.id.logoIcon);

        subTitle.setText(titleIds[position]);
        description.setText(descriptionIds[position]);
        logo.setImageResource(iconIds[position]);

        final TextView allowButton = view.findViewById(R.id.allowButton);

        if (allowButton != null) {
            // The first page hides the button, and the finish page relabels it with the never-ask
            // text.
            if (titleIds[position] == R.string.permissions_subtitle) {
                allowButton.setVisibility(View.GONE);
            } else if (titleIds[position] == R.string.finish_title){
                allowButton.setText(getString(R.string.never_permission));
            }
        }

        if (allowButton != null) {
            allowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The finish page is recognized by its relabelled button text, so the branch
                    // depends on the relabel done in onViewCreated.
                    if (allowButton.getText().toString().equals(context.getText(R.string.never_permission).toString())) {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.popupRationaleStyle);
                        builder.setTitle(context.getString(R.string.are_you_sure))
                                .setMessage(context.getString(R.string.never_permission_body))
                                .setCancelable(false)
                                .setPositiveButton(context.getString(R.string.exit_yes), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (preferences != null) {
                                            // Stored only when preferences were loaded in onCreate.
                                            preferences.edit().putBoolean("neverPermissions", true).apply();
                                        }
                                        analytics.sendEvent(context, "Intro", "Click", "Never permissions");
                                    }
                                })
                                .setNegativeButton(context.getString(R.string.exit_no), null);

                        builder.show();

                    } else {
                        requestPermissionAt(position);
                    }
                }
            });
        }

        logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestPermissionAt(position);
            }
        });

    }

    /**
     * Takes an index into titleIds, not a title id. The first and finish pages match no case, so
     * tapping there does nothing.
     */
    public void requestPermissionAt(int step) {

        handler.removeCallbacks(timeoutTask);

        switch (titleIds[step]) {
            case R.string.autostart_title:

                // Tries each intent in order and starts only the first one that resolves. The
                // inner break leaves the loop and the outer break leaves the switch. If none
                // resolves, no flag is stored.
                for (final Intent intent : utils.autostartIntents) {

                    if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                        startActivity(intent);
                        if (preferences != null) {
                            preferences.edit().putInt("chinesePermission", 1).apply();
                        }
                        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_perm_autostart", true).apply();
                        break;
                    }
                }
                break;

            case R.string.phone_state_title:

                requestPhoneStatePermission();

                break;

            case R.string.overlay_title:

                // The Granted event is sent only when the helper returns true.
                if (utils.requestOverlayPermission(context, this)) {
                    analytics.sendEvent(context, "Permission", "Overlay", "Granted");
                }
                break;

            case R.string.location_title:

                requestLocationPermission();

                break;

        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Position 0 is skipped. For the four permission pages, the value stored below is always
        // titleIds[position]. The finish page leaves the stored step unchanged.
        if(isVisibleToUser && position > 0) {
            // Run the step remembered from the previous page, then remember this page's step
            applyPermissionStep(pendingStep);
            switch (titleIds[position]) {
                case R.string.autostart_title:
                    ((PobrezaDiscipulos)requireActivity().getApplication()).setPendingStep(R.string.autostart_title);
                    break;

                case R.string.phone_state_title:
                    ((PobrezaDiscipulos)requireActivity().getApplication()).setPendingStep(R.string.phone_state_title);
                    break;

                case R.string.overlay_title:
                    ((PobrezaDiscipulos)requireActivity().getApplication()).setPendingStep(R.string.overlay_title);

                    break;

                case R.string.location_title:
                    ((PobrezaDiscipulos)requireActivity().getApplication()).setPendingStep(R.string.location_title);
                    break;
            }
        }
    }

    @Override
    public void onPause() {

        super.onPause();

        handler.removeCallbacks(timeoutTask);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Hands the result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied on this fragment.
        EasyPermissions.onRequestPermissionsResult(requestCode,permissions,grantResults,this);

    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        switch (requestCode) {
            case 25:
                // With the permission now held, this call takes the hasPermissions branch and asks
                // for a location.
                requestLocationPermission();
                analytics.sendEvent(context, "Permission", "Location", "Granted");
                break;
            case 35:
                analytics.sendEvent(context, "Permission", "State", "Granted");
                break;
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        switch (requestCode) {
            case 25:
                analytics.sendEvent(context, "Permission", "Location", "Denied");
                break;
            case 35:
                analytics.sendEvent(context, "Permission", "State", "Denied");
                break;
        }

        // The toast shows for every denial, whatever the request code.
        Toast.makeText(context, getResources().getText(R.string.no_permission_alert) + "", Toast.LENGTH_LONG).show();

    }


    private void requestLocationPermission() {
        // With the permission held it asks for a location at once; otherwise it requests it and
        // continues in onPermissionsGranted.
        if (EasyPermissions.hasPermissions(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            locationHelper = LocationHelper.getInstance();
            locationHelper.requestLocation(context, this);

        } else {
            // Request code 25 links this request to the location cases in the two callbacks.
            EasyPermissions.requestPermissions(utils.createPermissionRequest(context, this,
                    25, Manifest.permission.ACCESS_COARSE_LOCATION));
        }
    }

    private void requestPhoneStatePermission() {
        // If the permission is already held, nothing happens and no Granted event is sent.
        if (!EasyPermissions.hasPermissions(context, Manifest.permission.READ_PHONE_STATE)) {
            EasyPermissions.requestPermissions(utils.createPermissionRequest(context, this, 35, Manifest.permission.READ_PHONE_STATE));
        }
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        handler.removeCallbacks(timeoutTask);
        // Clears both the local and the application-wide step, so a later slider does not replay a
        // leftover step.
        pendingStep = 0;
        ((PobrezaDiscipulos) requireActivity().getApplication()).setPendingStep(0);

    }

    @Override
    public void onStop() {

        super.onStop();

        // locationHelper is set only after a location request, so without one there is nothing to
        // stop.
        if (locationHelper != null) {
            locationHelper.stopLocation();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(context.getApplicationContext())) {
                Toast.makeText(context, getResources().getText(R.string.no_permission_alert) + "",
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Keyed by title string id, unlike requestPermissionAt, which takes an index. The overlay
     * result is not logged here.
     */
    private void applyPermissionStep(int titleStringId) {
        switch(titleStringId){
            case R.string.phone_state_title:
                requestPhoneStatePermission();
                break;
            case R.string.overlay_title:
                utils.requestOverlayPermission(context, this);
                break;
            case R.string.autostart_title:
                for (final Intent intent : utils.autostartIntents) {
                    if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                        startActivity(intent);
                        if (preferences != null) {
                            preferences.edit().putInt("chinesePermission", 1).apply();
                        }
                        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_perm_autostart", true).apply();
                        break;
                    }
                }
                break;
            case R.string.location_title:
                requestLocationPermission();
                break;
        }
    }

    private static class PermissionPageHandler extends Handler {

        public PermissionPageHandler(PermissionPageFragment fragment) {
            new WeakReference<>(fragment);
        }

    }

    @Override
    public void onLocationResult(LocationResult locationResult) {
        // The last location goes into a static field on the application class, and null results
        // are ignored.
        if (locationResult != null) {
            PobrezaDiscipulos.location = locationResult.getLastLocation();
        }
    }
}
