package unnamed;

public abstract class ReflectionHelper {
    public static final ReflectionProvider factory;

    // Falls back to the basic provider when the full reflection implementation is not available.
    static {
        ReflectionProvider provider = null;
        try {
            provider = (ReflectionProvider) Class.forName("kotlin.reflect.jvm.internal.ReflectionFactoryImpl").newInstance();
        } catch (ClassCastException | ClassNotFoundException | InstantiationException | IllegalAccessException ignored) {
        }
        // factory is never null after this.
        factory = provider == null ? new ReflectionProvider() : provider;
    }

    /**
     * Builds the class reference directly; the loaded factory is only null-checked.
     */
    public static KotlinClassRef createKotlinClass(Class cls) {
        factory.getClass();
        return new KotlinClassRef(cls);
    }
}
