package pool;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.util.Pools.Pool;
import androidx.core.util.Pools.SynchronizedPool;

import java.util.ArrayList;
import java.util.List;

/**
 * Pools that create instances on demand through a Factory and run a Resetter on every release.
 */
public final class FactoryPools {

    /**
     * One stateless instance shared by every element type.
     */
    public static final Resetter<Object> NOOP_RESETTER = new Resetter<Object>() {
        @Override
        public void reset(@NonNull Object object) {
            // do nothing
        }
    };

    /**
     * Poolable objects get the no-op resetter, so release only flips their tracker.
     */
    @NonNull
    public static <T extends Poolable> Pool<T> createPool(@NonNull Pool<T> pool,
                                                          @NonNull Factory<T> factory) {
        return createPool(pool, factory, FactoryPools.<T>noopResetter());
    }

    @NonNull
    public static <T> Pool<T> createPool(@NonNull Pool<T> pool, @NonNull Factory<T> factory,
                                         @NonNull Resetter<T> resetter) {
        return new FactoryPool<>(pool, factory, resetter);
    }

    /**
     * Create a no-op implementation of {@link Resetter}
     */
    @NonNull
    @SuppressWarnings("unchecked")
    public static <T> Resetter<T> noopResetter() {
        // The unchecked cast holds for any T because reset ignores its argument.
        return (Resetter<T>) NOOP_RESETTER;
    }


    /**
     * Create a new {@link Pool} with the given maximum size using the given {@link Factory} to construct
     * new instances and a {@link Pool} implementation that is thread safe using
     * {@link SynchronizedPool}.
     *
     * @param maxSize The maximum size of the pool.
     * @param factory The factory to use to create new instances.
     * @param <T>     The type of data returned by the pool.
     */
    @NonNull
    public static <T extends Poolable> Pool<T> createPool(int maxSize, @NonNull Factory<T> factory) {
        // SynchronizedPool makes acquire and release thread-safe. maxSize caps how many idle
        // instances are retained, not how many are created.
        return createPool(new SynchronizedPool<>(maxSize), factory);
    }

    /**
     * Create a new thread safe {@link Pool} of lists with a maximum size of 20, using
     * {@link SynchronizedPool}. Lists are cleared when they are returned to the pool.
     *
     * @param <T> The type of data the pool returns.
     */
    @NonNull
    public static <T> Pool<List<T>> createListPool() {
        // Default cap of 20 idle lists.
        return createListPool(20);
    }

    /**
     * Create a new thread safe {@link Pool} of lists with the given maximum size, using
     * {@link SynchronizedPool}. Lists are cleared when they are returned to the pool.
     *
     * @param maxSize maximum size of the pool
     * @param <T>     type of data the pool returns
     */

    @NonNull
    public static <T> Pool<List<T>> createListPool(int maxSize) {
        return createPool(new SynchronizedPool<List<T>>(maxSize),
                new Factory<List<T>>() {
                    @Override
                    public List<T> create() {
                        return new ArrayList<T>();
                    }
                },
                new Resetter<List<T>>() {
                    @Override
                    public void reset(@NonNull List<T> object) {
                        // Cleared on release, so each acquirer starts with an empty list.
                        object.clear();
                    }
                });
    }


    /**
     * An interface for creating new objects for a pool.
     *
     * @param <T> The type of object to be created.
     */
    public interface Factory<T> {
        /**
         * Return a new instance of the object to be stored in a pool.
         */
        public T create();
    }

    /**
     * Resets the state of the object to be ready to be recycled.
     *
     * @param <T> The type of object to be reset.
     */
    public interface Resetter<T> {
        /**
         * Called on every release, before the instance is offered to the backing pool.
         */
        public void reset(@NonNull T object);
    }

    /**
     * An object whose recycled state is tracked while it moves in and out of a pool.
     */
    public interface Poolable {
        /**
         * Must return non-null; acquire and release call setRecycled on it.
         */
        @NonNull
        StateVerifier getTracker();
    }

    /**
     * Pool Implementation
     *
     */
    public static final class FactoryPool<T> implements Pool<T> {

    @NonNull
    public final Factory<T> factory;

    @NonNull
    public final Resetter<T> resetter;

    @NonNull
    public final Pool<T> pool;

    /**
     * The backing pool only stores instances; creation and resetting are done here.
     */
    public FactoryPool(@NonNull Pool<T> pool, @NonNull Factory<T> factory,
                @NonNull Resetter<T> resetter) {
        this.pool = pool;
        this.factory = factory;
        this.resetter = resetter;
    }

    @Override
    public T acquire() {
        T result = pool.acquire();
        // An empty backing pool yields null, so acquire returns null only if the factory does.
        if (result == null) {
            result = factory.create();
            if (Log.isLoggable("FactoryPools", Log.VERBOSE)) {
                // the message is built but not written to the log
                new StringBuilder().append("Created new ").append(result.getClass());
            }
        }
        // Every acquired instance, pooled or new, is marked not recycled.
        if (result instanceof Poolable) {
            ((Poolable) result).getTracker().setRecycled(false);
        }
        return result;
    }

    @Override
    public boolean release(@NonNull T instance) {
        // Marked recycled and reset before release, even when the backing pool then declines it.
        if (instance instanceof Poolable) {
            ((Poolable) instance).getTracker().setRecycled(true);
        }
        resetter.reset(instance);
        // Returns false when the backing pool is full. The instance is then not retained.
        return pool.release(instance);
    }
}
}
