// Plain stand-in for the Telecom SMS billing SDK (cn.game189.sms), an outside billing SDK that can't be had.
package cn.game189.sms;

public interface SMSListener {
	void smsOK(String key);

	void smsFail(String key, int code);

	void smsCancel(String key, int code);
}
