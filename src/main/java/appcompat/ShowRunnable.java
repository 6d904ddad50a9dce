/*
 * Shows popup host.q anchored on host.p, then makes host.p visible. It animates alpha from 0 to 1
 * when host.t_3 is set and host.u_3 is laid out, or jumps straight to the end state otherwise.
 */
package appcompat;

public final class ShowRunnable implements Runnable {
	public final d.k_2 host;
	
	public ShowRunnable(d.k_2 host){
	  this.host = host;
	}
	@Override
	public void run() {
		host.q.showAtLocation(host.p, 55, 0, 0);
		host.G();
		// 兼容性代码，动画效果
		if ((host.t_3) && (host.u_3 != null)
				&& (host.u_3.isLaidOut())) {
			host.p.setAlpha(0.0F);
			d0.w_2 animator = d0.s.a(host.p);
			animator.a(1.0F);
			// s_2 is stored before the listener is attached because the listener's a()
			// dereferences host.s_2.
			host.s_2 = animator;
			host.s_2.d(new r.c() {
					@Override
					public final void a() {
						// alpha值为1
						ShowRunnable.this.host.p.setAlpha(1.0F);
						// 清空监听器
						ShowRunnable.this.host.s_2.d(null);
						// 置空
						ShowRunnable.this.host.s_2 = null;
					}
					
					@Override
					public final void c() {
						// 窗体设置为可见
						ShowRunnable.this.host.p.setVisibility(0);
					}
				});
		} else {
			// alpha值：1,达到目标状态
			host.p.setAlpha(1.0F);
			// 窗体可见
			host.p.setVisibility(0);
		}
	}
}
