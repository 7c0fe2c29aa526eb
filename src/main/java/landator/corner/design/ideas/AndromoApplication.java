package landator.corner.design.ideas;

import android.app.Application;

/**
 * The application; it hands its own instance to code that needs a Context outside a screen.
 */
public class AndromoApplication extends Application {
    private static AndromoApplication instance;

    public static AndromoApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
