// Stand-in for the Fabric loader's mixin start (not part of the mod): a Java agent applying the mod's mixins.
package standin;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.security.ProtectionDomain;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

/** Boots Mixin, adds the mod's config and transforms every class as it loads. */
public final class MixinAgent {
    static IMixinTransformer transformer;

    public static void premain(String args, Instrumentation inst) throws Exception {
        MixinBootstrap.init();
        Mixins.addConfiguration("redstone_inspector.mixins.json");
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        Method goTo = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        goTo.setAccessible(true);
        goTo.invoke(null, MixinEnvironment.Phase.DEFAULT);
        IMixinTransformer t = AgentMixinService.factory.createTransformer();
        transformer = t;
        inst.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String name, Class<?> cls, ProtectionDomain pd, byte[] bytes) {
                if (loader == null || name == null || name.startsWith("org/spongepowered/") || name.startsWith("standin/")
                        || name.startsWith("java/") || name.startsWith("jdk/") || name.startsWith("sun/")) return null;
                try {
                    String dotted = name.replace('/', '.');
                    byte[] out = t.transformClassBytes(dotted, dotted, bytes);
                    return out == bytes ? null : out;
                } catch (Throwable e) {
                    e.printStackTrace();
                    throw e;
                }
            }
        });
    }
}
