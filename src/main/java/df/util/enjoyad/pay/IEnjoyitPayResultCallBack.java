package df.util.enjoyad.pay;

/**
 * Result of a pay order
 */
public interface IEnjoyitPayResultCallBack {
	enum EPayResult {
		E_SUCCESS
	}

	void resultCallBack(EPayResult resultCode, String order);
}
