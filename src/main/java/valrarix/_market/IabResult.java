package valrarix._market;

/**
 * Outcome of a billing call: the store's response code (0 is success) and a message.
 */
public class IabResult
{
    final int response;
    final String message;

    public IabResult(int response, String message)
    {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess()
    {
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    @Override
    public String toString()
    {
        return "IabResult: " + message + " (response " + response + ")";
    }
}
