package com.alrolix.supervise.gty;

/**
 * An activity that hands its activity results on to registered {@link IOnResultable}s.
 */
public interface IOnResultHolder {
    void registerResponseor(IOnResultable responseor);

    void unregisterResponseor(IOnResultable responseor);
}
