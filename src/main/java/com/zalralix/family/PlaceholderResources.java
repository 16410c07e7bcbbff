package com.zalralix.family;

public final class PlaceholderResources {
}
