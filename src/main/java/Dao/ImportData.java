/*
 * Reads spreadsheet rows with ImportExcel.readExcelDataMap, grouped by sheet key, and inserts each
 * row into the Ods_lccpxxb table with a data date appended. SaveData does the read and passes the
 * map to insertData. insertData uses one connection for every sheet and prepares a fresh insert
 * statement per row. The column list depends on whether the file name is PROD15WJ. isValidDate
 * separately checks a yyyyMMdd string.
 */
package Dao;

import control.ImportExcel;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import util.DbUtil;

public class ImportData {

    /**
     * Runs one import with a fixed data date and the PROD15WJ file name.
     */
    public static void main(String[] args) throws SQLException {
        String datadate = "20180531";
        String excelName = "PROD15WJ";
        SaveData(datadate, excelName);
    }

    /**
     * Accepts only 8-character yyyyMMdd strings with a year from 1900 to 2200. A non-digit makes
     * parseInt throw, which the catch turns into false.
     */
    public static boolean isValidDate(String str) {
        try{
            if(str==null||str.equals("")){
                return false;
            }else if(str.length() != 8){
                return false;
            }
            boolean isLeapYear = false;
            String year = str.substring(0,4);
            String month = str.substring(4,6);
            String day = str.substring(6,8);
            int vYear = Integer.parseInt(year);
            if(vYear<1900||vYear>2200){
                return false;
            }else{
                // A year is leap when divisible by 4 and not by 100, or divisible by 400. For
                // example 2000 is leap and 1900 is not, so "19000229" fails the February check
                // below.
                if((vYear%4==0&&vYear%100!=0)||(vYear%400==0)){
                    isLeapYear = true;
                }
            }
            // Months 01 to 09 only need a non-zero second digit, and only February gets a day
            // limit. Any other first digit must give exactly 10, 11 or 12.
            if(month.startsWith("0")){
                String units4Month = month.substring(1,2);
                int vUnits4Month = Integer.parseInt(units4Month);
                if(vUnits4Month==0){
                    return false;
                }else if(vUnits4Month==2){
                    int vDays4February = Integer.parseInt(day);
                    if(isLeapYear){
                        if(vDays4February>29){
                            return false;
                        }
                    }else{
                        if(vDays4February>28){
                            return false;
                        }
                    }
                }
            }else{
                int vMonth = Integer.parseInt(month);
                if(vMonth!=10&&vMonth!=11&&vMonth!=12){
                    return false;
                }
            }
            // Days 01 to 09 need a non-zero second digit, and the rest must lie between 10 and 31.
            // So "20000229" passes: 2000 is leap, 29 is at most 29, and 29 lies in 10 to 31.
            if(day.startsWith("0")){
                String units4Day = day.substring(1,2);
                int vUnits4Day = Integer.parseInt(units4Day);
                if(vUnits4Day==0){
                    return false;
                }
            }else {
                int vDay = Integer.parseInt(day);
                if(vDay<10||vDay>31){
                    return false;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * The file name both selects what ImportExcel reads and later decides which column layout
     * insertData uses.
     */
    public static void SaveData(String datadate, String excelName){
        Map<String, List<List>> allDataMap = ImportExcel.readExcelDataMap(excelName);
        insertData(allDataMap, datadate, excelName);
    }

    public static void insertData(Map<String, List<List>> allDataMap, String datadate, String filename){
        // These track the sheet and row being processed so the catch block can report where a
        // failure happened.
        String errtable="";
        int errrow=0;
        Connection con = null;
        PreparedStatement p = null;
        int rs = -1;
        try{
            con = DbUtil.getConnection();
            for (String key : allDataMap.keySet()) {
                errtable=key;
                List<List> datalist = allDataMap.get(key);
                if(datalist != null){
                    int insertNum=0;
                    // Each row builds and prepares its own statement, then closes it right after
                    // the update.
                    for(int i=0;i<datalist.size();i++){
                        errrow=i;
                        List rowdata = datalist.get(i);
                        String sql = null;
                        int colCount;
                        // The PROD15WJ layout binds 113 cells per row, and any other file name
                        // binds 106. The SQL column list must keep the same order as the cells in
                        // each row.
                        if(filename.equals("PROD15WJ")){
                            colCount = 113;
                            sql = "insert into Ods_lccpxxb (CPMC,CPDJBM,HNBSM,FXJGDM,CPSPRXM,CPSPRBM,CPSJRXM,CPSJRBM,TZJLXM,TZJLBM,YWLLRXM," +
                                    "YWLLRZJ,YWLLRSJ,YWLLRYX,CPSYLX,CPQX,TZZLX,ZJTXDQ,CPTZGJHDQ,LCYWFWMS,CPYZMS,KJHSFS,CPZCPZFS,CPGLMS,SJGLRXM,CPDJFS," +
                                    "TZZCLX,JGXCPGGB,SFYYQSYL,SFYSYCSYJ,YJKHZGNSYL,YJKHZDNSYL,CPXSQY,QDXSJE,MIBZ,DFBJBZ,DFSYBZ,XSSXFL,TGFL,MJQSRQC,MJQSRQD," +
                                    "JHMJJE,JNTGJGMC,JNTGJGDM,JWTGJGGB,JWTGJGMC,TZZFXPH,CPFXDJ,FXJGTQZZQBS,KHSHBS,CPPP,CPQC,HZMS,HZJGMC,TZBJDZR,TZSYDZR," +
                                    "CPZXBS,CPZXJGLX,CPZXXS,TZZCZLJBL,BGDJR,BZ,LCCPDM,MJQSRQ,MJJSRQ,CPQSRQ,CPZZRQ,SFWJGHCP,CJLB,YJKHZDNSYL1,YJKHZGNSYL1,PJYJKHNSYL," +
                                    "SYLFDQKSM,KFMS,GLKFZQ,QTGLKFZQ,WGLKFSM,SCKFZQQSR,JJRSFKF,PJKFCS,KFQYW,KFQYWSM,FXDJR,grtzzzs,FRTZZZS,FFRTZZZS,CPXSQYJMJJE," +
                                    "rgbz,SJMUJE,GBZHZJE,GQYHZJE,MJZFE,SFYQTJGDX,DXZJE,MJDJR,BZ1,LCCPSJZZRQ,YHSJSXSR,DFKHSY,DFKHZJE,DFZFE,BJGTGF,BJGGLF," +
                                    "BJGXSSXF,BJGQTCPFY,QTJGTGF,QTJGGLF,QRJGXSSXF,TZGWFY,QTJGQTCPFY,KHSJNHSYL,CPSJNHSYL,ZZDJR,data_date)" +
                                    " values(";
                        }else{
                            colCount = 106;
                            sql = "insert into Ods_lccpxxb (CPMC,CPDJBM,HNBSM,FXJGDM,CPSPRXM,CPSPRBM,CPSJRXM,CPSJRBM,TZJLXM,TZJLBM,YWLLRXM," +
                                    "YWLLRZJ,YWLLRSJ,YWLLRYX,CPSYLX,CPQX,TZZLX,ZJTXDQ,CPTZGJHDQ,LCYWFWMS,CPYZMS,KJHSFS,CPZCPZFS,CPGLMS,SJGLRXM,CPDJFS," +
                                    "TZZCLX,JGXCPGGB,SFYYQSYL,SFYSYCSYJ,CPXSQY,QDXSJE,MIBZ,DFBJBZ,DFSYBZ,XSSXFL,TGFL," +
                                    "JNTGJGMC,JNTGJGDM,JWTGJGGB,JWTGJGMC,TZZFXPH,CPFXDJ,FXJGTQZZQBS,KHSHBS,CPPP,CPQC,HZMS,HZJGMC,TZBJDZR,TZSYDZR," +
                                    "CPZXBS,CPZXJGLX,CPZXXS,TZZCZLJBL,MJQSRQ,MJJSRQ,CPQSRQ,CPZZRQ,SFWJGHCP,CJLB,YJKHZDNSYL1,YJKHZGNSYL1,PJYJKHNSYL," +
                                    "SYLFDQKSM,KFMS,GLKFZQ,QTGLKFZQ,WGLKFSM,SCKFZQQSR,JJRSFKF,PJKFCS,KFQYW,KFQYWSM,FXDJR,bz,grtzzzs,FRTZZZS,FFRTZZZS,CPXSQYJMJJE," +
                                    "rgbz,SJMUJE,GBZHZJE,GQYHZJE,MJZFE,SFYQTJGDX,DXZJE,MJDJR,BZ1,YHSJSXSR,DFKHSY,DFKHZJE,DFZFE,BJGTGF,BJGGLF," +
                                    "BJGXSSXF,BJGQTCPFY,QTJGTGF,QTJGGLF,QRJGXSSXF,TZGWFY,QTJGQTCPFY,KHSJNHSYL,CPSJNHSYL,LCCPSJZZRQ,ZZDJR,data_date)" +
                                    " values(";
                        }
                        // one placeholder per cell column, plus one for data_date
                        StringBuilder values = new StringBuilder();
                        for(int j=0;j<colCount;j++){
                            values.append("?,");
                        }
                        // With 113 cells this gives 114 placeholders. Cells bind to positions 1 to
                        // 113 and the data date binds to 114.
                        sql = sql + values + "?);";
                        p = con.prepareStatement(sql);
                        for(int j=0;j<colCount;j++){
                            // A null cell is stored as the text "null" by String.valueOf. A row
                            // with fewer cells than colCount throws IndexOutOfBoundsException,
                            // which the SQLException catch does not handle.
                            p.setString(j+1, String.valueOf(rowdata.get(j)));
                        }
                        p.setString(colCount+1, datadate);
                        rs = p.executeUpdate();
                        p.close();
                        if(rs!=-1){
                            insertNum++;
                        }else{
                            // The reported row number is the zero-based index plus two, so index 0
                            // appears as row 2.
                            System.out.println("报表"+key+"插入数据在"+(i+2)+"行出错!");
                        }
                    }
                    System.out.println("报表"+key+"插入数据"+insertNum+"行\ndone");
                }
            }
        }catch(SQLException e){
            // The first SQLException ends the whole import, skipping the remaining rows and
            // sheets. Rows already executed are not undone here.
            System.out.println("在将数据导入表"+errtable+"时第"+(errrow+2)+"行出错,错误信息如下--"+e);
            e.printStackTrace();
        }finally{
            // Runs on success, on SQLException and on any other exception, so the last statement
            // and the shared connection are released in every case.
            try{
                if(p!=null){
                    p.close();
                }
                if(con!=null){
                    con.close();
                }
            }catch(SQLException e){
                e.printStackTrace();
            }
        }
    }


}
