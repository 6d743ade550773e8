package adapter;

import com.drakeet.multitype.MultiTypeAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat lists' adapter: items of any class, each shown by the provider registered for its class.
 */
public class ChatAdapter extends MultiTypeAdapter {

    /**
     * Starts with an empty list of its own, so callers may add to getItems() in place.
     */
    public ChatAdapter() {
        super(new ArrayList<>());
    }

    @Override
    public List getItems() {
        return super.getItems();
    }
}
