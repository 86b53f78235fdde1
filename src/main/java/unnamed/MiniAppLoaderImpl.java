package unnamed;

import androidx.lifecycle.LifecycleOwner;

import kv.miniapp.standard.MiniApp;

/**
 * Loads the requested mini app from the runtime for a screen.
 */
public class MiniAppLoaderImpl<T extends MiniApp> implements MiniAppLoader<T> {

    private final MiniAppViewModel model;

    public MiniAppLoaderImpl(MiniAppListener listener, MiniAppRequest request, LifecycleOwner owner) {
        model = new MiniAppViewModel(request);
    }

    @Override
    public Object getMiniApp() {
        return model;
    }
}
