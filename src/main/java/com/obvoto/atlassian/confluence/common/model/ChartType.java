package com.obvoto.atlassian.confluence.common.model;

public enum ChartType {
    PIE,
    BAR,
    GROUPED_BAR,
    STACKED_BAR,
    LINE,
    LINE2D,
    FUNNEL,
    TABLE,
    TABLE2D,
    TILE
}
