// Stand-in for the map SDK, written for this project.
package com.baidu.mapapi.search.route;

/**
 * The two ends of a driving route search.
 */
public class DrivingRoutePlanOption {

    PlanNode from;
    PlanNode to;

    public DrivingRoutePlanOption from(PlanNode node) {
        from = node;
        return this;
    }

    public DrivingRoutePlanOption to(PlanNode node) {
        to = node;
        return this;
    }
}
