// Stand-in for Mojang authlib's Property: one named profile property such as "textures".
package com.mojang.authlib.properties;

public record Property(String name, String value) {
}
