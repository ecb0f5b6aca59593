// Stand-in for the Mapbox Maps SDK 6.x style Expression (the SDK's native renderer cannot run on the JVM): an operator and its arguments, e.g. interpolate(linear(), zoom(), stop(17, 0), stop(18, 1)).
package com.mapbox.mapboxsdk.style.expressions;

public class Expression {
    private final String operator;
    private final Object[] arguments;

    Expression(String operator, Object... arguments) {
        this.operator = operator;
        this.arguments = arguments;
    }

    public static Expression interpolate(Interpolator interpolation, Expression number, Stop... stops) {
        return new Expression("interpolate", interpolation, number, stops);
    }

    public static Interpolator linear() { return new Interpolator("linear"); }

    public static Expression zoom() { return new Expression("zoom"); }

    public static Stop stop(Object input, Object output) { return new Stop(input, output); }

    public static class Interpolator extends Expression {
        Interpolator(String operator, Object... arguments) { super(operator, arguments); }
    }

    public static class Stop {
        private final Object input, output;

        Stop(Object input, Object output) {
            this.input = input;
            this.output = output;
        }
    }
}
