package valrarix._market;

import java.util.ArrayList;
import java.util.List;

/**
 * The items the store reports as owned by this app.
 */
public class Inventory
{
    private final List<String> ownedSkus;

    Inventory(List<String> ownedSkus)
    {
        this.ownedSkus = new ArrayList<String>(ownedSkus);
    }

    public List<String> getAllOwnedSkus()
    {
        return new ArrayList<String>(ownedSkus);
    }
}
