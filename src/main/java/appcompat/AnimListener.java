/*
 * Listener for host.s_2: c() shows host.p, fires an accessibility event and passes any View parent
 * to d0.s.q; a() restores full alpha.
 */
package appcompat;

import android.view.View;

public final class AnimListener extends r.c {
	public final d.k_2 host;
	public AnimListener(d.k_2 host){
		this.host = host;
	}
	@Override
	public final void a() {
		host.p.setAlpha(1.0F);
		//清除监听器
		host.s_2.d(null);
		host.s_2 = null;
	}
	
	@Override
	public final void c() {
		//显示该View组件
		host.p.setVisibility(0);
		//发送该事件后，无障碍服务会给出不同的回应
		host.p.sendAccessibilityEvent(32);
		if (host.p.getParent() instanceof View) {
			d0.s.q((View) host.p.getParent());
		}
	}
}
