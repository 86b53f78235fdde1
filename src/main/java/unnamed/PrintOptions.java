package unnamed;

/** How a bill is printed from the template picker: the default way, as the settings say. */
public enum PrintOptions {
    DEFAULT
}
