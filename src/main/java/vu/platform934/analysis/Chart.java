package vu.platform934.analysis;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import org.apache.log4j.Logger;

/**
 *         <p>
 *         Basic class for generating and storing simple 2D charts for
 *         experiments. It supports data series using scatterplots. It creates a
 *         basic graphic. Also has utility functions for rounding, axis
 *         scaling
 *
 */
public class Chart implements Serializable {
    private static final long serialVersionUID = -4880098684081239547L;

    private static final Logger logger = Logger.getLogger(Chart.class);

    /**
     * Set true if points of series should be connected
     */
    boolean drawLines = true;
    /**
     * how large symbols draw in pixels
     */
    int symbolSize = 4;

    /**
     * set true if a starting coordinate for each axis has been set
     */
    boolean fixedXAxisStartPoint = false;
    boolean fixedYAxisStartPoint = false;
    /**
     * set true if an end coordinate for each axis has been set
     */
    boolean fixedXAxisEndPoint = false;
    boolean fixedYAxisEndPoint = false;
    /**
     * starting and end values on each axis
     */
    double startX = 0;
    double startY = 0;
    double endX = 0;
    double endY = 0;

    /**
     * Data series
     */
    HashMap<String, ChartDataSeries> dataSeries;

    /**
     * the chart's title
     */
    String title;
    /**
     * x-axis title
     */
    String xTitle;
    /**
     * y-axis title
     */
    String yTitle;

    /**
     * chart size
     */
    int width = 700;
    int height = 400;

    /**
     * chart dimensions
     */
    int topMargin = 50;
    int rightMargin = 25;
    int bottomMargin = 50;
    int leftMargin = 50;

    /**
     * set of utility functions for converting from point coordinates to image
     * coordinates
     */
    CoordinateSystem coord;

    /**
     * Create a new chart with a given title, x-axis title and y-axis title
     *
     * @param title
     * @param xAxis
     * @param yAxis
     */
    public Chart(String title, String xAxis, String yAxis) {
        dataSeries = new HashMap<String, ChartDataSeries>();
        this.title = title;
        this.xTitle = xAxis;
        this.yTitle = yAxis;
    }

    /**
     * Creates a new chart where the coordinate system has a given start and end
     * point on both axes
     *
     * @param title
     * @param xAxis
     * @param yAxis
     * @param minX
     * @param maxX
     * @param minY
     * @param maxY
     */
    public Chart(String title, String xAxis, String yAxis, double minX,
                 double maxX, double minY, double maxY) {
        this(title, xAxis, yAxis);
        // All four ends are fixed, so findRange uses them instead of the data. They are still
        // rounded outward to whole tick intervals.
        this.fixedXAxisStartPoint = true;
        this.fixedYAxisStartPoint = true;
        this.fixedXAxisEndPoint = true;
        this.fixedYAxisEndPoint = true;
        this.startX = minX;
        this.startY = minY;
        this.endX = maxX;
        this.endY = maxY;
    }

    /**
     * Add a new data series to an existing chart and return true if successful
     *
     * @param name the name of the data series to be created and added
     * @return true if successful
     */
    public boolean addDataSeries(String name) {
        // Duplicates are refused, so an existing series keeps its points.
        if (dataSeries.containsKey(name))
            return false;
        dataSeries.put(name, new ChartDataSeries(name));
        return true;
    }

    /**
     * Add a new data series to an existing chart with a given series name
     * and data series object
     *
     * @param name
     * @param series
     */
    public void addDataSeries(String name, ChartDataSeries series) {
        // This replaces any series already held under name, unlike addDataSeries(String).
        dataSeries.put(name, series);
    }

    /**
     * Add a new point to a data series on an existing chart with a given series name
     * and an x and y coordinate
     *
     * @param series
     * @param x
     * @param y
     */
    public void addPoint(String series, double x, double y) {
        // A name with no series gives null here, and the next line then throws a
        // NullPointerException.
        ChartDataSeries s = dataSeries.get(series);
        s.addPoint(x, y);
    }

    /**
     * set whether to draw lines
     *
     * @param b
     */
    public void setLines(boolean b) {
        drawLines = b;
    }

    /**
     * Set the title of the x-axis
     *
     * @param s
     */
    public void setXAxisTitle(String s) {
        xTitle = s;
    }

    /**
     * Set the title of the y-axis
     *
     * @param s
     */
    public void setYAxisTitle(String s) {
        yTitle = s;
    }

    /**
     * Set the title of the chart
     *
     * @param s
     */
    public void setTitle(String s) {
        title = s;
    }

    /**
     * Rename one data series as another
     *
     * @param oldName
     * @param newName
     * @returns true if successfully renamed (if old series was found)
     */
    public boolean renameSeries(String oldName, String newName) {
        logger.info("renaming " + oldName + " to " + newName);
        ChartDataSeries s = dataSeries.get(oldName);
        if (s == null) {
            logger.debug("couldn't find series");
            return false;
        }
        s.setName(newName);
        // Removal must come before the put: when newName equals oldName, the reverse order would
        // drop the series. Any series already under newName is replaced.
        dataSeries.remove(oldName);
        dataSeries.put(newName, s);
        return true;
    }

    /**
     * creates a chart image in a given directory with a given filename and
     * file format
     *
     * @param directory The directory to save the file
     * @param filename  The name of the file without the extension
     * @param format    The image format (PNG, JPG or GIF)
     */
    public void saveImage(File directory, String filename, String format) {
        RenderedImage rendImage = createImage();
        File file = new File(directory, filename + "." + format);
        try {
            logger.info("writing chart image file " + file);
            // Write errors are logged and not passed to the caller.
            ImageIO.write(rendImage, format, file);
        } catch (IOException e) {
            logger.error("Error writing chart image file " + file, e);
        }
    }

    /**
     * Creates a PNG image file of the chart in a given directory with the given
     * filename. The file will have the .png extension
     *
     * @param directory The directory to save the file
     * @param filename  The name of the file without the extension
     */
    public void saveImage(File directory, String filename) {
        saveImage(directory, filename, "png");
    }

    /**
     * Create a PNG image file of the chart with the given filename. The file
     * will be saved in the current directory.
     *
     * @param filename
     */
    public void saveImage(String filename) {
        saveImage(new File("."), filename);
    }

    /**
     * Create an image (PNG) of the chart and save a serialized copy of the
     * chart in a given directory with the given filename. The files will have
     * the same name but different extensions.
     *
     * @param directory
     * @param filename
     */
    public void saveImageAndSerializedChart(File directory, String filename) {
        saveImageAndSerializedChart(directory, filename, "png");

    }

    /**
     * Create an image of the chart and save a serialized copy of the chart
     * in a given directory with the given filenmae. The files will have the
     * same name but different extensions.
     *
     * @param directory
     * @param filename
     * @param format
     */
    public void saveImageAndSerializedChart(File directory, String filename,
                                            String format) {
        // The image is written first. createImage sets coord, which is then serialized along with
        // the chart.
        saveImage(directory, filename, format);
        saveSerializedChart(directory, filename);
    }

    /**
     * Read a serialized chart stored in a file and return it
     *
     * @param file
     * @return the serialized chart object
     */
    public static Chart readSerializedChart(File file) {
        Chart c = null;
        try (FileInputStream in = new FileInputStream(file);
             ObjectInputStream s = new ObjectInputStream(in)) {
            // Any failure, including a file that does not hold a Chart, is logged and yields null.
            c = (Chart) s.readObject();
        } catch (Exception e) {
            logger.error("Error reading chart file", e);
        }
        return c;
    }

    /**
     * serialize the chart and save it in a given directory with a given
     * filename with the extension .ser
     *
     * @param directory
     * @param filename
     */
    public void saveSerializedChart(File directory, String filename) {
        File pointsFile = new File(directory, filename + ".ser");
        try (FileOutputStream out = new FileOutputStream(pointsFile);
             ObjectOutputStream s = new ObjectOutputStream(out)) {
            s.writeObject(this);
            s.flush();
        } catch (IOException e) {
            logger.error("Error creating serialized chart file", e);
        }
    }

    /**
     * print the contents of the chart as text to STDOUT.
     */
    public void printText() {
        // This reuses coord from an earlier createImage or print call when present, so its range
        // may predate series added since.
        if (coord == null) {
            coord = new CoordinateSystem();
            coord.findRange(dataSeries.values());
        }
        System.out.println("X Interval " + coord.xAxisInterval);
        System.out.println("Y Interval " + coord.yAxisInterval);
        System.out.println("minY " + coord.minY + " minX " + coord.minX);
        System.out.println("maxY " + coord.maxY + " maxX " + coord.maxX);
        for (ChartDataSeries s : dataSeries.values()) {
            ArrayList<ChartPoint> points = s.getPoints();
            System.out.println("series " + s.name + " " + points.size());
            for (ChartPoint p : points) {
                System.out.println("point " + p.getX() + " " + p.getY());
            }
        }
    }

    /**
     * print the contents of the chart as text to STDOUT, sampling about 30
     * datapoints per data series and multiplying x values by the timescale
     */
    public void printMashed(double timescale) {
        if (coord == null) {
            coord = new CoordinateSystem();
            coord.findRange(dataSeries.values());
        }
        System.out.println("X Interval " + coord.xAxisInterval);
        System.out.println("Y Interval " + coord.yAxisInterval);
        System.out.println("minY " + coord.minY + " minX " + coord.minX);
        System.out.println("maxY " + coord.maxY + " maxX " + coord.maxX);
        for (ChartDataSeries s : dataSeries.values()) {
            ArrayList<ChartPoint> points = s.getPoints();
            System.out.println("series " + s.name + " " + points.size());
            // Integer division gives the sampling step. 95 points give step 3 and print 32 points,
            // indices 0 to 93. Fewer than 30 points give step 0, which is raised to 1 so that
            // every point prints and the loop advances.
            int step = points.size() / 30;
            if (step <= 0) {
                step = 1;
            }
            for (int i = 0; i < points.size(); i += step) {
                System.out.println("point " + points.get(i).getX() * timescale
                        + " " + points.get(i).getY());
            }
        }
    }

    /**
     * copies all of the datasets from a collection of charts to this chart,
     * overwriting same named data series in the order they are
     * in the collection
     *
     * @param charts
     */
    public void addDataSeries(Collection<Chart> charts) {
        for (Chart c : charts) {
            Set<Map.Entry<String, ChartDataSeries>> entries = c.dataSeries.entrySet();
            for (Map.Entry<String, ChartDataSeries> e : entries) {
                // The series objects themselves go into this map, so this chart and the source
                // charts share them, and a rename here also renames them there. Later charts
                // replace earlier series with the same name.
                addDataSeries(e.getKey(), e.getValue());
            }
        }
    }

    public static Chart combine(String newTitle, String newXTitle,
                                String newYTitle, Collection<Chart> charts) {
        Chart newChart = new Chart(newTitle, newXTitle, newYTitle);
        newChart.addDataSeries(charts);
        return newChart;
    }

    /**
     * This is a main program for combining or otherwise modifying chart files
     * from the command line. It is useful for making a chart consisting of a
     * datasets from other charts with new names. It can also be used to add
     * chart details or print chart details as text.
     */
    public static void main(String[] command) {
        String newName = null;
        boolean printContents = false;
        boolean printMashed = false;
        double scale = 1.0;
        String newTitle = null;
        String newXTitle = null;
        String newYTitle = null;
        HashMap<String, String> seriesNames = new HashMap<String, String>();
        ArrayList<Chart> charts = new ArrayList<Chart>();

        // Options that take values advance i past them, so a value is never read as a file name.
        // -s consumes two values.
        for (int i = 0; i < command.length; i++) {
            if (command[i].equals("-n") || command[i].equals("--new_name")) {
                i++;
                newName = command[i];
            } else if (command[i].equals("-c") || command[i].equals("--contents")) {
                printContents = true;
            } else if (command[i].equals("-t") || command[i].equals("--set_title")) {
                i++;
                newTitle = command[i];
            } else if (command[i].equals("-m") || command[i].equals("--mashed")) {
                printMashed = true;
                i++;
                scale = Double.parseDouble(command[i]);
            } else if (command[i].equals("-x") || command[i].equals("--set_xtitle")) {
                i++;
                newXTitle = command[i];
            } else if (command[i].equals("-y") || command[i].equals("--set_ytitle")) {
                i++;
                newYTitle = command[i];
            } else if (command[i].equals("-s") || command[i].equals("--rename_series")) {
                i++;
                String o = command[i];
                i++;
                String n = command[i];
                seriesNames.put(o, n);
            } else if (command[i].equals("--help")) {
                usage();
                return;
            } else if (command[i].startsWith("-")) {
                System.err.println("unrecognized option: " + command[i]);
                usage();
                System.exit(1);
            } else {
                // A chart file that cannot be read ends the program with status 1 before anything
                // is printed or saved.
                Chart c = readSerializedChart(new File(command[i]));
                if (c == null)
                    System.exit(1);
                charts.add(c);
            }
        }

        if (charts.size() == 0) {
            return;
        }

        // Titles left unset come from the first chart given. Renames apply to the merged series,
        // after later charts have replaced same-named ones. The result is written as newName.png
        // and newName.ser in the current directory.
        if (newName != null) {
            Chart next = charts.get(0);
            if (newTitle == null) {
                newTitle = next.title;
            }
            if (newXTitle == null) {
                newXTitle = next.xTitle;
            }
            if (newYTitle == null) {
                newYTitle = next.yTitle;
            }
            Chart newChart = new Chart(newTitle, newXTitle, newYTitle);
            newChart.addDataSeries(charts);
            for (Map.Entry<String, String> e : seriesNames.entrySet()) {
                newChart.renameSeries(e.getKey(), e.getValue());
            }
            newChart.saveImageAndSerializedChart(new File("."), newName);
        }
        if (printContents) {
            for (Chart c : charts) {
                c.printText();
            }
        }
        if (printMashed) {
            for (Chart c : charts) {
                c.printMashed(scale);
            }
        }
    }

    private static void usage() {
        System.out.println("Chart: editing functions for serialized chart files \n" +
                "usage:  Chart [OPTIONS] <chart1> <chart2> ... <chartN>\n" +
                "-n,  --new_name <name>                           create a new chart with the given name\n" +
                "-c,  --contents < file>                           print the contents of the give chart file\n" +
                "-t,  --set_title <title>                         title of the new chart\n" +
                "-x,  --set_xtitle <title>                        x-axis title of the new chart\n" +
                "-y,  --set_ytitle <title>                        y-axis title of the new chart\n" +
                "-s,  --rename_series <current name> <new name>   change series name in the new chart");
    }

    /**
     * Creates a renderable RGB image from this chart object.
     *
     * @return a RenderedImage object
     */
    public RenderedImage createImage() {
        // The range is recomputed on every call, so series and points added since the last image
        // are included.
        coord = new CoordinateSystem();
        coord.findRange(dataSeries.values());
        BufferedImage bufferedImage = new BufferedImage(width, height,
                BufferedImage.TYPE_INT_RGB);
        Graphics2D g2d = bufferedImage.createGraphics();

        // The background fill in drawTitleEtc must come first, or it would paint over the axes and
        // points.
        drawTitleEtc(g2d);
        drawAxes(g2d, coord);
        drawDataPoints(g2d, coord);

        g2d.dispose();
        return bufferedImage;
    }

    /**
     * this function draws the data points to the graphic
     *
     * @param g2d
     * @param coord
     */
    public void drawDataPoints(Graphics2D g2d, CoordinateSystem coord) {
        // draw data points
        int symbol = 0;
        // Series are visited in the HashMap's own order, the same order drawTitleEtc uses for the
        // legend. Each series therefore keeps the symbol number shown beside its name, as long as
        // the map does not change between the two loops.
        for (ChartDataSeries s : dataSeries.values()) {
            ArrayList<ChartPoint> points = s.getPoints();
            int count = 0;
            int x = 0, y = 0;
            for (ChartPoint p : points) {
                int oldX = x, oldY = y;
                x = coord.translateXValueToPixels(p.getX());
                y = coord.translateYValueToPixels(p.getY());
                drawSymbol(g2d, x, y, symbol);
                // A range bar is drawn only for points whose minimum and maximum y differ.
                if (p.getMaxY() != p.getMinY()) {
                    drawRange(g2d, x, coord.translateYValueToPixels(p.getMinY()), coord.translateYValueToPixels(p.getMaxY()));
                }
                // count skips the first point, whose oldX and oldY are still the initial 0 and not
                // a real point.
                if (count > 0 && drawLines) {
                    g2d.drawLine(oldX, oldY, x, y);
                }
                count++;
            }
            symbol++;
        }
    }

    /**
     * this function draws the labels of the chart and series titles ect. It
     * also initializes the display with a white background
     *
     * @param g2d
     */
    public void drawTitleEtc(Graphics2D g2d) {
        // Set Background and Fonts
        g2d.setColor(Color.white);
        g2d.fillRect(0, 0, width, height);
        g2d.setColor(Color.black);
        Font font = new Font("Serif", Font.BOLD, 14);

        FontRenderContext frc = g2d.getFontRenderContext();
        TextLayout layout = new TextLayout(title, font, frc);
        Rectangle2D bounds = layout.getBounds();

        // draw the title of the chart
        g2d.setFont(font);
        // The title is centred using its measured width, with its baseline at half the top margin.
        g2d.drawString(title, (int) (width / 2 - bounds.getWidth() / 2), topMargin / 2);

        // draw legend and data series title symbols
        font = new Font("Serif", Font.PLAIN, 12);
        g2d.setFont(font);
        int symbol = 0;
        // Legend entries run left to right along a baseline 12 px above the image bottom. Each
        // takes its symbol, a 5 px gap, its name and then 15 px of space.
        int x = leftMargin, y = height - 12;

        for (ChartDataSeries i : dataSeries.values()) {
            layout = new TextLayout(i.name, font, frc);
            bounds = layout.getBounds();
            drawSymbol(g2d, x, y - (int) (bounds.getHeight() / 2), symbol);
            x = x + symbolSize + 5;
            g2d.drawString(i.name, x, y);
            x = x + (int) bounds.getWidth() + 15;
            symbol++;
        }
    }

    /**
     * this function draws the axies and their labels
     *
     * @param g2d   the drawable graphics object
     * @param coord
     */
    public void drawAxes(Graphics2D g2d, CoordinateSystem coord) {
        Font font = new Font("Serif", Font.PLAIN, 12);
        FontRenderContext frc = g2d.getFontRenderContext();
        TextLayout layout;
        Rectangle2D bounds;
        int x, y;

        g2d.setFont(font);
        layout = new TextLayout(xTitle, font, frc);
        bounds = layout.getBounds();
        g2d.drawString(xTitle,
                (int) (coord.width() / 2 + leftMargin - bounds.getWidth() / 2),
                height - bottomMargin / 2);
        layout = new TextLayout(yTitle, font, frc);
        bounds = layout.getBounds();
        x = leftMargin / 2;
        // The y title is drawn rotated a quarter turn counterclockwise about (x, y), so its text
        // runs upward from y. Adding half its width centres it on the plot height.
        y = (int) (coord.height() / 2 + topMargin + bounds.getWidth() / 2);
        g2d.rotate(Math.toRadians(-90), x, y);
        g2d.drawString(yTitle, x, y);
        // reset the rotation angle to drawing x values will be right
        g2d.rotate(Math.toRadians(90), x, y);

        // axis lines
        g2d.drawLine(leftMargin, topMargin, leftMargin,
                height - bottomMargin);
        g2d.drawLine(leftMargin, height - bottomMargin, width - rightMargin,
                height - bottomMargin);

        // axis marks
        font = new Font("Serif", Font.PLAIN, 10);
        g2d.setFont(font);

        // The loop runs to xIntervals inclusive, so both ends of the axis get a tick.
        for (int j = 0; j <= coord.xIntervals(); j++) {
            double value = (coord.minX + j * coord.xAxisInterval);
            x = coord.translateXValueToPixels(value);
            y = coord.translateYValueToPixels(coord.minY);
            g2d.drawLine(x, y, x, y + 5);
            g2d.drawString("" + round(value, 2), x, y + 15);
        }

        for (int j = 0; j <= coord.yIntervals(); j++) {
            double value = (coord.minY + j * coord.yAxisInterval);
            y = coord.translateYValueToPixels(value);
            x = coord.translateXValueToPixels(coord.minX);
            g2d.drawLine(x, y, x - 5, y);
            g2d.drawString("" + round(value, 2), x - 15, y);
        }
    }

    /**
     * this function draws a line and ends representing a range of y values for the
     * same x value
     *
     * @param g2d  the drawable graphics object
     * @param x    the x value of the chart point to represent
     * @param ymin the y value at the bottom of the range
     * @param ymax the y value at the top of the range
     */
    private void drawRange(Graphics2D g2d, int x, int ymin, int ymax) {
        // End caps extend symbolSize / 2 on each side, which is 2 px with the default size of 4.
        int i = symbolSize / 2;
        g2d.drawLine(x, ymin, x, ymax);
        g2d.drawLine(x - i, ymin, x + i, ymin);
        g2d.drawLine(x - i, ymax, x + i, ymax);
    }

    /**
     * This function draws a symbol of a given number. It is used for both
     * the data point symbols and the legend symbols
     *
     * @param g2d    the drawable graphics object
     * @param x      the x value of the chart point to represent
     * @param y      the y value of the chart point to represent
     * @param symbol the symbol number
     */
    private void drawSymbol(Graphics2D g2d, int x, int y, int symbol) {
        // select a color based on the symbol number
        switch (symbol / 4) {
            case 0:
                g2d.setColor(Color.black);
                break;
            case 1:
                g2d.setColor(Color.gray);
                break;
            case 2:
                g2d.setColor(Color.blue);
                break;
            case 3:
                g2d.setColor(Color.red);
                break;
            case 4:
                g2d.setColor(Color.green);
                break;
            default:
                g2d.setColor(Color.darkGray);
        }
        int shiftX = x - symbolSize / 2;
        int shiftY = y - symbolSize / 2;
        // select the form of the symbol based on the symbol number then draw it
        switch (symbol % 4) {
            case 0:
                g2d.drawOval(shiftX, shiftY, symbolSize, symbolSize);
                break;
            case 1:
                g2d.drawRect(shiftX, shiftY, symbolSize, symbolSize);
                break;
            case 2:
                g2d.fillOval(shiftX, shiftY, symbolSize, symbolSize);
                break;
            case 3:
                g2d.fillRect(shiftX, shiftY, symbolSize, symbolSize);
                break;
        }
    }

    /**
     * Round a double value; the number of decimal places kept is the given
     * places plus the integer part of the size of the value's base-10
     * logarithm
     *
     * @param val
     * @param places
     * @return
     */
    public double round(double val, int places) {
        // Zero returns early because log10(0) is infinite.
        if (val == 0.0) {
            return val;
        }
        // The number of decimal places kept grows with the value's magnitude in either direction.
        // round(0.00123, 2) has |log10| 2.91, so the factor is 10^4 and the result is 0.0012.
        // round(1234.56, 2) has factor 10^5 and keeps 1234.56. A negative val makes log10 NaN,
        // which casts to 0, so only places decimals are kept.
        long factor = (long) Math.pow(10, places + (int) Math.abs(Math.log10(val)));
        val = val * factor;

        long tmp = Math.round(val);
        return (double) tmp / factor;
    }

    /**
     * Set the origin of the coordinate system to (0,0)
     */
    public void startAxesAtZero() {
        // Only the start points are fixed; the end points still follow the data.
        this.fixedXAxisStartPoint = true;
        this.fixedYAxisStartPoint = true;
        this.startX = 0;
        this.startY = 0;
    }

    /**
     * This class provides a nice set of functions for converting from point
     * coordinates to the pixel coordinates on the chart image. It also helps
     * scale the axes and find the range of values on the X and Y axes
     */
    class CoordinateSystem implements Serializable {
        /**
         * Margins, width and height are read from the enclosing chart when each method runs.
         */
        private static final long serialVersionUID = 2538565976144890154L;

        /**
         * the x and y range on the coordinate system
         */
        double minX, maxX, minY, maxY;

        /**
         * the length of the x and y axes
         */
        double xSize, ySize;

        /**
         * the scale of each axis
         */
        double xScale, yScale;

        /**
         * the interval at which tick marks are drawn
         */
        double xAxisInterval, yAxisInterval;

        /**
         * This function takes a value on the x axis of the chart and returns the
         * pixel where external classes and functions should be drawn
         *
         * @param x the value on the x axis
         * @return a pixel coordinate on the x axis
         */
        public int translateXValueToPixels(double x) {
            return (int) ((x - minX) * xScale) + leftMargin;
        }

        /**
         * This function takes a value on the y axis of the chart and return the
         * pixel where external classes and functions should be drawn
         *
         * @param y the value on the y axis
         * @return a pixel coordinate on the y axis
         */
        public int translateYValueToPixels(double y) {
            // Pixel rows grow downward, so the value is flipped. topMargin + ySize * yScale is the
            // row of minY (350 with the defaults), and maxY maps to topMargin.
            return (int) (topMargin + ySize * yScale - (y - minY) * yScale);
        }

        /**
         * finds the distance between minX and maxX in pixels
         *
         * @return the distance in pixels
         */
        public int width() {
            return (int) (xSize * xScale);
        }

        /**
         * finds the distance between minY and maxY in pixels
         *
         * @return the distance in pixels
         */
        public int height() {
            return (int) (ySize * yScale);
        }

        /**
         * returns the number of x axis intervals marks are drawn
         *
         * @return
         */
        public int xIntervals() {
            return (int) Math.ceil(xSize / xAxisInterval);
        }

        /**
         * returns the number of y axis intervals marks are drawn
         *
         * @return
         */
        public int yIntervals() {
            return (int) Math.ceil(ySize / yAxisInterval);
        }

        /**
         * finds the range of values and scales of both axies from all of the
         * data series provided. Also finds the intervals at which tick marks
         * are drawn
         *
         * @param series
         */
        public void findRange(Collection<ChartDataSeries> series) {
            // find appropriate axes range based on data
            logger.debug("finding range");
            // The extremes start at the largest magnitudes so that the first series replaces them.
            // With no series they keep these start values.
            minX = Double.MAX_VALUE;
            maxX = -Double.MAX_VALUE;
            minY = Double.MAX_VALUE;
            maxY = -Double.MAX_VALUE;
            for (ChartDataSeries i : series) {
                minX = Math.min(minX, i.minX);
                maxX = Math.max(maxX, i.maxX);
                minY = Math.min(minY, i.minY);
                maxY = Math.max(maxY, i.maxY);
            }

            logger.debug(minX + " " + maxX + " " + minY + " " + maxY);

            // a single value v gives the range v/2 to 2v (2v to v/2 when negative, 0 to 1 for 0)
            if (minX == maxX) {
                minX = Math.min(minX / 2, minX * 2);
                maxX = maxX == 0 ? 1 : Math.max(maxX / 2, maxX * 2);
            }
            if (minY == maxY) {
                minY = Math.min(minY / 2, minY * 2);
                maxY = maxY == 0 ? 1 : Math.max(maxY / 2, maxY * 2);
            }

            // Fixed ends are applied after the widening, so they always win over the data, but
            // they are still rounded outward to whole intervals below.
            if (fixedXAxisStartPoint)
                minX = startX;
            if (fixedYAxisStartPoint)
                minY = startY;
            if (fixedXAxisEndPoint)
                maxX = endX;
            if (fixedYAxisEndPoint)
                maxY = endY;

            xSize = maxX - minX;
            ySize = maxY - minY;

            // get the magnitude of the range from the current digits
            xAxisInterval = Math.pow(10, Math.round(Math.log10(xSize)) - 1);
            yAxisInterval = Math.pow(10, Math.round(Math.log10(ySize)) - 1);

            // round the axis ends outward to whole intervals
            maxX = Math.ceil(maxX / xAxisInterval) * xAxisInterval;
            maxY = Math.ceil(maxY / yAxisInterval) * yAxisInterval;
            minX = Math.floor(minX / xAxisInterval) * xAxisInterval;
            minY = Math.floor(minY / yAxisInterval) * yAxisInterval;

            // Sizes are recomputed after rounding so that the scales below and xIntervals() use
            // the widened range. A range of 0 to 40 with an interval of 10 gives four intervals
            // and five ticks.
            xSize = maxX - minX;
            ySize = maxY - minY;

            // scale graph
            xScale = (width - rightMargin - leftMargin) / xSize;
            yScale = (height - topMargin - bottomMargin) / ySize;
        }
    }

}
