/*
 * Keeps static records of the app's activities and offers lookups and bulk finishing over them.
 * The records are fed by lifecycle callbacks once attach has registered those callbacks on the
 * Application. activityStack holds every created activity in creation order until it is destroyed.
 * activityActiveStack holds the activities between resume and pause, so its top is the one in
 * front. Finish methods call Activity.finish on matches; some also remove the entry at once, and
 * the rest rely on onActivityDestroyed to remove it. Nothing here is synchronized; the lifecycle
 * callbacks arrive on the main thread.
 */
package com.drarezo.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Process;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Stack;

/**
 * 应用管理类
 */
public class AppManager {
    /**
     * Entries are appended with add, so lastElement and peek give the most recently created
     * activity.
     */
    public static Stack<Activity> activityStack = new Stack<Activity>();
    public static Stack<Activity> activityActiveStack = new Stack<Activity>();

    public static boolean activityIsAlive(Activity activity) {
        // Returns true from onActivityCreated until onActivityDestroyed.
        return activityStack.contains(activity);
    }

    /**
     * Activities created before this call are never recorded, so it has to run before the first
     * activity starts.
     */
    public static void attach(@NonNull Application application) {
        application.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks());
    }

    /**
     * 结束所有Activity
     */
    public static void exit() {
        try {
            for (Activity activity : activityStack) {
                activity.finish();
            }
            activityStack.clear();
            activityStack = null;
            Process.killProcess(Process.myPid());
            System.exit(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finishes every tracked activity, like exit() but without killing the process, so the app can
     * start again from its launcher.
     */
    public static void finishAllWithout() {
        for (Activity activity : new java.util.ArrayList<>(activityStack)) {
            activity.finish();
        }
    }

    @Nullable
    public static Activity findActivityByClass(Class clz) {
        // Returns the oldest tracked instance of exactly this class. Subclasses do not match,
        // because Class.equals compares exact classes.
        for (Activity activity : activityStack) {
            if (activity.getClass().equals(clz)) {
                return activity;
            }
        }
        return null;
    }

    public static void finishActivity(Activity activity) {
        // An activity that is already finishing is skipped, and it stays in the stack until
        // onActivityDestroyed removes it.
        if (activity != null && !activity.isFinishing()) {
            activityStack.remove(activity);
            activity.finish();
        }
    }

    /**
     * 根据Task的Id去结束同一个Task里面的 所有Activity
     */
    public static void finishActivityByTaskId(int taskId) {

        // This only calls finish; the entries leave activityStack later, through
        // onActivityDestroyed.
        for (Activity activity : activityStack) {
            if (activity.getTaskId() == taskId) {
                activity.finish();
            }
        }

    }

    @NonNull
    public static Stack<Activity> getActivityStack() {
        // Returns the live stack rather than a copy, so changes made by callers alter the
        // tracking.
        return activityStack;
    }

    /**
     * 获取当前执行Activity(必须为前台)
     */
    @Nullable
    public static Activity getCurrentActiveActivity() {
        if (activityActiveStack.isEmpty()) {
            return null;
        }
        // The top of this stack is the most recently resumed activity that has not yet paused.
        return AppManager.activityActiveStack.lastElement();
    }

    /**
     * 获取当前Activity(堆栈中最后一个压入的)
     */
    @Nullable
    public static Activity getCurrentActivity() {
        if (activityStack.isEmpty()) {
            return null;
        }
        return activityStack.lastElement();
    }

    /**
     * 获取指定activity的前一个
     */
    @Nullable
    public static Activity getPreviousActivity(Activity activity) {
        // Normally returns the second-to-last entry. If that entry is the given activity itself,
        // the entry before it is returned instead. For example, with [A, B, C] and activity B,
        // index 1 gives A. With [B, C] and activity B, the index is 0, so the last element C is
        // returned. If anything throws, the method returns whatever activity1 already held.
        Activity activity1 = null;
        try {
            if (AppManager.activityStack.size() <= 1)
                return activity1;
            activity1 = AppManager.activityStack.get(AppManager.activityStack.size() - 2);
            if (activity.equals(activity1)) {
                int index = activityStack.indexOf(activity);
                if (index > 0) {
                    activity1 = activityStack.get(index - 1);
                } else if (activityStack.size() == 2) {
                    activity1 = activityStack.lastElement();
                }
            }
        } catch (Exception e) {
        }

        return activity1;
    }

    /**
     * 返回到指定activity
     */
    public static void goBackToActivity(@NonNull Class<?> targetClass) {
        Activity activity;
        // Pops and finishes from the top until an activity of targetClass is on top, and that one
        // stays. If none matches, the stack is emptied and every activity is finished.
        while (!activityStack.isEmpty() &&
                !activityStack.peek().getClass().equals(targetClass)) {
            activity = activityStack.pop();
            if (activity != null) {
                activity.finish();
            }
        }
    }

    public static void finishActivity(Class<?> clazz) {
        // The loop breaks right after the first match, because finishActivity may remove it from
        // the stack, and continuing the for-each would then throw ConcurrentModificationException.
        for (Activity activity : activityStack) {
            if (activity.getClass().equals(clazz)) {
                finishActivity(activity);
                break;
            }
        }
    }

    public static class ActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

        private ActivityLifecycleCallbacks() {
        }

        @CallSuper
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // Appending here gives activityStack its creation order.
            activityStack.add(activity);

        }

        @CallSuper
        @Override
        public void onActivityDestroyed(Activity activity) {
            activityStack.remove(activity);
        }

        @CallSuper
        @Override
        public void onActivityPaused(Activity activity) {
            // Pairing removal on pause with add on resume keeps only the activities currently in
            // front in this stack.
            activityActiveStack.remove(activity);
        }

        @CallSuper
        @Override
        public void onActivityResumed(Activity activity) {
            activityActiveStack.add(activity);
        }

        @CallSuper
        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @CallSuper
        @Override
        public void onActivityStarted(Activity activity) {

        }

        @CallSuper
        @Override
        public void onActivityStopped(Activity activity) {

        }
    }
}
