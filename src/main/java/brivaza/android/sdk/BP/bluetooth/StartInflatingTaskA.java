package brivaza.android.sdk.BP.bluetooth;

/**
 * <p>
 * Description: 开始充气
 * </p>
 */
final class StartInflatingTaskA implements Runnable
{
	
	private ABIControl control;
	
	/**
	 * <p>
	 * Description: 构造函数
	 * </p>
	 * @param control ABIControl
	 */
	StartInflatingTaskA(ABIControl control)
	{
		this.control = control;
	}
	
	/**
	 * <p>
	 * Description: 开始充气
	 * </p>
	 */
	@Override
	public final void run()
	{
		// Nothing is sent while firstBPHolder is disabled, so posting this task is then a no-op.
		if (control.firstBPHolder.isEnabled())
		{
			control.firstBPHolder.getControl().startInflating();
		}
	}
	
}
