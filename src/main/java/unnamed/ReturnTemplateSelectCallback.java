package unnamed;

/** The settings screen's return template pick: TemplateSelectCallback's index 3. */
public class ReturnTemplateSelectCallback extends TemplateSelectCallback {

    public ReturnTemplateSelectCallback(Object target, int index) {
        super(target, index);
    }
}
