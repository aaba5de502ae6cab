/*
 * Callback reporting a finished URL task, whether it succeeded, and a path.
 */
package ad.phone580.cn.listener;

public interface FinishListener
{
	void OnFinish(String url, boolean success, String path);
}
