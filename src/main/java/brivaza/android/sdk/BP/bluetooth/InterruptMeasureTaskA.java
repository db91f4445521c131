package brivaza.android.sdk.BP.bluetooth;

/**
 * <p>
 * Description: 测量中断
 * </p>
 */
final class InterruptMeasureTaskA implements Runnable
{
	
	private ABIControl control;
	
	/**
	 * <p>
	 * Description: 构造函数
	 * </p>
	 * @param control ABIControl
	 */
	InterruptMeasureTaskA(ABIControl control)
	{
		this.control = control;
	}
	
	/**
	 * <p>
	 * Description: 测量中断
	 * </p>
	 */
	@Override
	public final void run()
	{
		// Nothing is sent while firstBPHolder is disabled, so posting this task is then a no-op.
		if (control.firstBPHolder.isEnabled())
		{
			control.firstBPHolder.getControl().InterruptMeasure();
		}
	}
	
}
