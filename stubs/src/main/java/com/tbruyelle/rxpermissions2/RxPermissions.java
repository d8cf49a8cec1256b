// Stand-in for RxPermissions (com.tbruyelle.rxpermissions2), which no registry we reach serves: the
// members the app calls. It asks Android for the runtime permissions that are not granted yet
// through a headless fragment added to the activity, and emits what the user answered.
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

public class RxPermissions {
    static final String TAG = "com.tbruyelle.rxpermissions2.RxPermissions";
    static final int REQUEST_CODE = 42;

    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    /** Emits true once if every permission is granted, false otherwise. */
    public Observable<Boolean> request(String... permissions) {
        return requestEach(permissions).all(permission -> permission.granted).toObservable();
    }

    /**
     * Emits one Permission per name, in the order given, then completes. Subscribe on the main
     * thread: the request adds a fragment to the activity.
     */
    public Observable<Permission> requestEach(String... permissions) {
        return Observable.create(emitter -> {
            List<String> missing = new ArrayList<>();
            for (String name : permissions) {
                if (activity.checkSelfPermission(name) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(name);
                }
            }
            if (missing.isEmpty()) {
                RequestFragment.emit(activity, permissions, emitter);
                return;
            }
            RequestFragment fragment = new RequestFragment();
            fragment.permissions = permissions;
            fragment.emitter = emitter;
            FragmentManager manager = activity.getFragmentManager();
            manager.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
            manager.executePendingTransactions();
            fragment.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
        });
    }

    /** Holds one request until Android answers it, then removes itself. */
    public static class RequestFragment extends Fragment {
        String[] permissions;
        ObservableEmitter<Permission> emitter;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] names, int[] grantResults) {
            if (requestCode != REQUEST_CODE || emitter == null) return;
            emit(getActivity(), permissions, emitter);
            emitter = null;
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }

        static void emit(Activity activity, String[] permissions, ObservableEmitter<Permission> emitter) {
            for (String name : permissions) {
                boolean granted = activity.checkSelfPermission(name) == PackageManager.PERMISSION_GRANTED;
                emitter.onNext(new Permission(name, granted));
            }
            emitter.onComplete();
        }
    }
}
