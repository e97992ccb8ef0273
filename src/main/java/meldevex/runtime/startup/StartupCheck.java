package meldevex.runtime.startup;

/**
 * The licence check run at startup (SystemInit), which refuses here: this product holds no
 * licence, so run() always throws. SystemInit then keeps error code 15, with which
 * ScriptContext.getOrCreateInstance gives no context and ModelWorkspace reads no data.
 */
public class StartupCheck {

    public static void run() {
        throw new IllegalStateException("启动检查失败: 没有许可证");
    }
}
