package unnamed;

/**
 * Loads a mini app of the runtime; getMiniApp gives the model whose status tells of the loaded app.
 */
public interface MiniAppLoader<T> {
    Object getMiniApp();
}
