package net.teltaza.kiotviet;

import android.app.Application;

import io.realm.Realm;
import io.realm.RealmConfiguration;

/**
 * The application: opens the local store that every screen reads through Realm.getDefaultInstance().
 */
public class PosApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Realm.init(this);
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder().build());
    }
}
