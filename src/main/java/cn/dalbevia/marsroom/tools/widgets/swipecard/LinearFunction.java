package cn.dalbevia.marsroom.tools.widgets.swipecard;

/**
 * Straight line y = slope * x + intercept fitted to the given points by least squares. Through
 * two points it is the line that joins them.
 */
public class LinearFunction {

    private final double slope;
    private final double intercept;

    public LinearFunction(float[] x, float[] y) {
        int n = x.length;
        double sumX = 0;
        double sumY = 0;
        for (int i = 0; i < n; i++) {
            sumX += x[i];
            sumY += y[i];
        }
        double meanX = sumX / n;
        double meanY = sumY / n;
        double sxy = 0;
        double sxx = 0;
        for (int i = 0; i < n; i++) {
            sxy += (x[i] - meanX) * (y[i] - meanY);
            sxx += (x[i] - meanX) * (x[i] - meanX);
        }
        slope = sxy / sxx;
        intercept = meanY - slope * meanX;
    }

    public double getSlope() {
        return slope;
    }

    public double getIntercept() {
        return intercept;
    }
}
