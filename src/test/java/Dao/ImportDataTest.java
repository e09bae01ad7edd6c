/*
 * Tests ImportData's date check and its loading of generated workbooks into Ods_lccpxxb. Each load
 * test builds a workbook with book, writes it to the working directory with save, then calls
 * rowsAfter, which clears that data date's rows, runs the import, checks the open connection count
 * and reads back chosen columns. The @After method deletes both workbook names after every test,
 * whichever one was written.
 */
package Dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.After;
import org.junit.Test;

import util.DbUtil;

public class ImportDataTest {

    @After
    public void deleteWorkbooks() {
        for (String name : new String[]{"PROD15WJ", "PROD15"}) {
            new File(name + ".xlsx").delete();
        }
    }

    @Test
    public void isValidDateChecksYearMonthDayAndLength() {
        // 20000229 is valid because 2000 is divisible by 400, so it is a leap year.
        for (String date : new String[]{"20180531", "20000229"}) {
            assertTrue(date, ImportData.isValidDate(date));
        }
        // 19000229 fails because 1900 is divisible by 100 but not by 400; the rest break month,
        // day, length, null, empty or digit rules.
        for (String date : new String[]{"19000229", "20180229", "20181301", "20180001", "20180532",
                "20180500", "2018053", "", null, "2018a531"}) {
            assertFalse(date, ImportData.isValidDate(date));
        }
    }

    @Test
    public void mainLoadsEverySheetOfProd15wj() throws Exception {
        // Two sheets of 113 columns with two data rows each; the name PROD15WJ selects the wider
        // layout.
        save(book(2, 113, 2), "PROD15WJ");
        List<List<String>> rows = rowsAfter("20180531", () -> ImportData.main(new String[0]),
                "CPMC", "CPDJBM", "LCCPDM", "ZZDJR");
        // Ordering by CPMC puts every sheet0 row before every sheet1 row; cell 1 of each sheet's
        // first data row was left blank and comes back as an empty string.
        assertEquals(Arrays.asList(
                Arrays.asList("s0r0c0", "", "s0r0c62", "s0r0c112"),
                Arrays.asList("s0r1c0", "s0r1c1", "s0r1c62", "s0r1c112"),
                Arrays.asList("s1r0c0", "", "s1r0c62", "s1r0c112"),
                Arrays.asList("s1r1c0", "s1r1c1", "s1r1c62", "s1r1c112")), rows);
    }

    @Test
    public void otherNamesUseThe106ColumnLayout() throws Exception {
        save(book(1, 106, 1), "PROD15");
        assertEquals(Arrays.asList(Arrays.asList("s0r0c0", "s0r0c104", "s0r0c105")),
                rowsAfter("20180630", () -> ImportData.SaveData("20180630", "PROD15"), "CPMC", "LCCPSJZZRQ", "ZZDJR"));
    }

    @Test
    public void aRefusedRowEndsTheImportAndKeepsTheRowsBeforeIt() throws Exception {
        XSSFWorkbook book = book(1, 106, 3);
        // Row 2 is the second data row; a 101-character string in its column 5 makes the import
        // refuse it, so neither it nor the third row is stored.
        book.getSheetAt(0).getRow(2).createCell(5).setCellValue(new String(new char[101]).replace('\0', 'x'));
        save(book, "PROD15");
        assertEquals(Arrays.asList(Arrays.asList("s0r0c0")),
                rowsAfter("20180701", () -> ImportData.SaveData("20180701", "PROD15"), "CPMC"));
    }

    /**
     * Lets rowsAfter accept lambdas that throw checked exceptions.
     */
    interface Job {
        void run() throws Exception;
    }

    /** Deletes the rows of datadate, runs the job, checks it left no connection open, then reads the named columns of its rows. */
    private static List<List<String>> rowsAfter(String datadate, Job job, String... columns) throws Exception {
        try (Connection con = DbUtil.getConnection()) {
            PreparedStatement delete = con.prepareStatement("delete from Ods_lccpxxb where data_date=?");
            delete.setString(1, datadate);
            delete.executeUpdate();
            job.run();
            ResultSet open = con.createStatement()
                    .executeQuery("select count(*) from information_schema.processlist where user='ods'");
            open.next();
            // The expected count is 1 because the test's own connection, held open by the try
            // block, is the only one left for user 'ods'.
            assertEquals("connections left open", 1, open.getInt(1));
            PreparedStatement select = con.prepareStatement("select " + String.join(",", columns)
                    + " from Ods_lccpxxb where data_date=? order by CPMC");
            select.setString(1, datadate);
            ResultSet rs = select.executeQuery();
            List<List<String>> rows = new ArrayList<>();
            while (rs.next()) {
                List<String> row = new ArrayList<>();
                for (int i = 1; i <= columns.length; i++) {
                    row.add(rs.getString(i));
                }
                rows.add(row);
            }
            return rows;
        }
    }

    /** A header row, then data rows of cells "s<sheet>r<row>c<col>"; cell 1 of the first data row is blank. */
    private static XSSFWorkbook book(int sheets, int columns, int dataRows) {
        XSSFWorkbook book = new XSSFWorkbook();
        for (int s = 0; s < sheets; s++) {
            XSSFSheet sheet = book.createSheet("sheet" + s);
            for (int r = 0; r <= dataRows; r++) {
                XSSFRow row = sheet.createRow(r);
                for (int c = 0; c < columns; c++) {
                    // Skips row 1, column 1, leaving that cell blank in the first data row of
                    // every sheet.
                    if (r != 1 || c != 1) {
                        row.createCell(c).setCellValue(r == 0 ? "H" + c : "s" + s + "r" + (r - 1) + "c" + c);
                    }
                }
            }
        }
        return book;
    }

    private static void save(XSSFWorkbook book, String name) throws Exception {
        try (FileOutputStream out = new FileOutputStream(name + ".xlsx")) {
            book.write(out);
        }
    }
}
