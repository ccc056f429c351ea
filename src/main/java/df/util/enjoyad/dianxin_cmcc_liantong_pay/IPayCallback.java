package df.util.enjoyad.dianxin_cmcc_liantong_pay;

/**
 * Result of a pay request; onFinish always comes last
 */
public interface IPayCallback {
	void onSuccess(String code);

	void onFail(EPayStatus status, String code);

	void onCancel(String code);

	void onFinish(EPayStatus status, String code);
}
