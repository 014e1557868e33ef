/*
 * Runs the services the app asks to start under Robolectric, keeping one controller per service
 * class name in a map shared by all methods. run first drains the shadow application's queue of
 * started services: it creates a controller on the first start and delivers every start with a new
 * start id. Then it drains the stopped queue and destroys each listed service, and last drops any
 * service that stopped itself. isRunning and fire call run themselves, so pending starts and stops
 * are handled before they answer or return.
 */
package io.newfaces;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.HashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for services, which Robolectric only records: runs the services the app starts
 * (one instance per class, as Android does), ends those stopped, and fires their alarms.
 */
class ServiceHost {

    final Application app = RuntimeEnvironment.getApplication();
    final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    final Map<String, ServiceController<? extends Service>> running = new HashMap<>();
    /**
     * Shared by every service and pre-incremented, so the first start anywhere gets id 1 and ids
     * never repeat.
     */
    int startId;

    void run() throws Exception {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            if (!running.containsKey(name)) {
                // Only the first start creates the service; later starts of the same class reuse
                // it, so onCreate runs once per instance.
                running.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create());
            }
            running.get(name).withIntent(intent).startCommand(0, ++startId);
        }
        // Stops are handled after all queued starts, so a service started and stopped in one batch
        // ends destroyed.
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            ServiceController<? extends Service> service = running.remove(intent.getComponent().getClassName());
            if (service != null) {
                service.destroy();
            }
        }
        // destroy() returns its controller, never null here, so the condition destroys and removes
        // each self-stopped service in one pass.
        running.values().removeIf(service -> shadowOf(service.get()).isStoppedBySelf() && service.destroy() != null);
    }

    boolean isRunning(Class<? extends Service> service) throws Exception {
        run();
        return running.containsKey(service.getName());
    }

    /** The alarm that starts the service, or null. */
    ShadowAlarmManager.ScheduledAlarm alarm(Class<? extends Service> service) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            // Matches on the class name in the alarm's pending intent and returns the first match.
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(service.getName())) {
                return alarm;
            }
        }
        return null;
    }

    void fire(Class<? extends Service> service) throws Exception {
        shadowOf(alarms).fireAlarm(alarm(service));
        // Runs after firing so the start the alarm requested reaches the service.
        run();
    }
}
