package unnamed;

import androidx.lifecycle.MutableLiveData;

import kv.miniapp.standard.MiniApp;

/**
 * A mini app being loaded: status holds the app once the runtime has it.
 */
public class MiniAppViewModel {

    public final MutableLiveData<MiniApp> status = new MutableLiveData<>();
    private final MiniAppRequest request;

    public MiniAppViewModel(MiniAppRequest request) {
        this.request = request;
    }

    public void load() {
        status.setValue(new MiniApp(request.type));
    }
}
