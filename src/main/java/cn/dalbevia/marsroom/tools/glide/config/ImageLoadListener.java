/*
 * Empty callback type taken by the loader's five-argument load methods.
 */
package cn.dalbevia.marsroom.tools.glide.config;

public interface ImageLoadListener {
}
