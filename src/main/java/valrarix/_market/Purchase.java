package valrarix._market;

/**
 * One item bought through the purchase flow.
 */
public class Purchase
{
    private final String sku;

    Purchase(String sku)
    {
        this.sku = sku;
    }

    public String getSku()
    {
        return sku;
    }
}
