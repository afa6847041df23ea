/*
 * Singleton registry holding two separate lists of activities. addActivity feeds the list that
 * finishAll walks, and addNamedActivity feeds the list that finishActivityByName matches by simple
 * class name. Each add first prunes null, finishing or destroyed entries from its own list, so
 * finished screens do not pile up. An activity registered in only one list is reached only by that
 * list's finish method.
 */
package net.brinetia.fzair.util;

import android.app.Activity;
import android.app.Application;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * <p>
 * 用于管理应用程序的Activity
 */
public class ManageActivity extends Application {

    private List<Activity> activities = new LinkedList<>();
    private List<Activity> namedActivities = new LinkedList<>();
    private static ManageActivity instance;

    private ManageActivity() {
    }

    public static synchronized ManageActivity getInstance() {
        if (instance == null) instance = new ManageActivity();
        return instance;
    }

    public void addActivity(Activity activity) {
        prune(activities);
        activities.add(activity);
    }

    public void addNamedActivity(Activity activity) {
        prune(namedActivities);
        namedActivities.add(activity);
    }

    private static void prune(List<Activity> list) {
        for (Iterator<Activity> it = list.iterator(); it.hasNext(); ) {
            Activity a = it.next();
            if (null == a || a.isFinishing() || a.isDestroyed()) it.remove();
        }
    }

    /**
     * 结束所有Activity
     */
    public void finishAll() {
        for (Activity activity : activities)
            if (null != activity) activity.finish();
    }

    /**
     * 结束类名为指定名字的所有Activity
     *
     * @param name Activity的简单类名
     */
    public void finishActivityByName(String name) {
        for (Activity activity : namedActivities) {
            if (null != activity)
                if (name.equals(activity.getClass().getSimpleName()))
                    activity.finish();
        }
    }

}
