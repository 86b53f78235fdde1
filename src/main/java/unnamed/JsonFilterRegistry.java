package unnamed;

import com.fasterxml.jackson.databind.ser.impl.SimpleBeanPropertyFilter;
import com.fasterxml.jackson.databind.ser.impl.SimpleFilterProvider;

import java.util.HashSet;
import java.util.List;

/**
 * Registers a JSON filter that leaves the named properties out of the classes that carry the filter's id.
 */
public final class JsonFilterRegistry {

    private JsonFilterRegistry() {
    }

    public static void addFilter(List<String> properties, SimpleFilterProvider provider, String filterId) {
        provider.addFilter(filterId, SimpleBeanPropertyFilter.serializeAllExcept(new HashSet<>(properties)));
    }
}
