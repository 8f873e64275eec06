package cn.dalbevia.marsroom.tools.glide.config;

/**
 * Declares no methods, so an implementation carries only its type argument.
 */
public interface Transformation<R> {
}
