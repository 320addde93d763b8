// Stand-in for the RxPermissions library (RxJava 1): asks for runtime permissions, answers whether all are granted.
package com.tbruyelle.rxpermissions;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import rx.Observable;
import rx.subjects.PublishSubject;

public class RxPermissions {
    private static final Map<Integer, PublishSubject<Boolean>> waiting = new ConcurrentHashMap<>();
    private static final AtomicInteger nextId = new AtomicInteger();
    private final Context context;

    private RxPermissions(Context context) {
        this.context = context;
    }

    /**
     * A new instance each call; the library's getInstance keeps one instance, for the application
     * context.
     */
    public static RxPermissions getInstance(Context context) {
        return new RxPermissions(context);
    }

    /**
     * Emits true at once when every permission is already granted. Otherwise, from any context, the
     * request screen (a new task) asks the user, and whether all were granted is emitted once it answers.
     */
    public Observable<Boolean> request(final String... permissions) {
        if (granted(permissions)) return Observable.just(true);
        int id = nextId.incrementAndGet();
        PublishSubject<Boolean> answer = PublishSubject.create();
        waiting.put(id, answer);
        // The request screen starts at this call, whereas the library asks only once the returned
        // Observable is subscribed to.
        context.startActivity(new Intent(context, PermissionRequestActivity.class)
                .putExtra(PermissionRequestActivity.PERMISSIONS, permissions)
                .putExtra(PermissionRequestActivity.ID, id)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return answer.take(1);
    }

    /** The request screen's answer to request number id. */
    static void answer(int id, boolean allGranted) {
        PublishSubject<Boolean> answer = waiting.remove(id);
        if (answer != null) {
            answer.onNext(allGranted);
            answer.onCompleted();
        }
    }

    private boolean granted(String... permissions) {
        for (String p : permissions) {
            if (context.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }
}
