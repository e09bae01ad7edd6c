package control;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

public class ImportExcel {

    /**
     * Reads excelName.xlsx (or excelName.xls where no .xlsx is there) from the working directory:
     * one entry per sheet, keyed by its name, holding every row after the header row as the cells'
     * text, as wide as the header row, a blank cell giving "".
     */
    public static Map<String, List<List>> readExcelDataMap(String excelName) {
        Map<String, List<List>> allDataMap = new LinkedHashMap<String, List<List>>();
        File file = new File(excelName + ".xlsx");
        if (!file.exists()) {
            file = new File(excelName + ".xls");
        }
        DataFormatter formatter = new DataFormatter();
        try (Workbook workbook = WorkbookFactory.create(file, null, true)) {
            for (Sheet sheet : workbook) {
                Row header = sheet.getRow(0);
                int width = header == null ? 0 : header.getLastCellNum();
                List<List> datalist = new ArrayList<List>();
                for (int i = 1; i <= sheet.getLastRowNum(); i++) {
                    Row row = sheet.getRow(i);
                    List<String> rowdata = new ArrayList<String>();
                    for (int j = 0; j < width; j++) {
                        rowdata.add(row == null ? "" : formatter.formatCellValue(row.getCell(j)));
                    }
                    datalist.add(rowdata);
                }
                allDataMap.put(sheet.getSheetName(), datalist);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return allDataMap;
    }
}
