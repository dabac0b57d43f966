package insta.com.miniinstasave.helper;

import androidx.lifecycle.f_2;
import androidx.lifecycle.g;
import androidx.lifecycle.k;
import androidx.lifecycle.p;

public class AppOpenManager_LifecycleAdapter implements f_2 {

    final AppOpenManager manager;

    AppOpenManager_LifecycleAdapter(AppOpenManager manager) {
        this.manager = manager;
    }

    /**
     * ON_ANY calls do nothing. On ON_START, onStart runs when there is no logger, or when logger.a
     * accepts "onStart".
     */
    @Override
    public void callMethods(k owner, g.b_2 event, boolean onAny, p logger) {
        boolean hasLogger = logger != null;
        if(onAny) {
            return;
        }

        if(event == g.b_2.ON_START) {
            if(!hasLogger || logger.a("onStart", 1)) {
                manager.onStart();
            }
        }
    }
}
