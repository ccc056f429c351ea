package df.util.enjoyad.dianxin_cmcc_liantong_pay;

/**
 * State / result of a pay request
 */
public enum EPayStatus {
	E_INIT, E_PAYING, E_SUCCESS, E_FAIL, E_CANCEL, E_HAVE_PAID, E_PARAME_ERROR
}
