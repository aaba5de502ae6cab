package ad.phone580.cn.listener;

public interface FinishListener
{
	void OnFinish(String mac, boolean state, String messgae);
}
