// Stand-in for the auth library's game profile (not part of the mod): a player's id and name.
package com.mojang.authlib;

import java.util.UUID;

public record GameProfile(UUID id, String name) {
}
