/*
 * Builds one Excel .xls workbook from stored tractor and combine alert data for the chosen
 * customers, passes it to another app through a send intent, and later moves the file into an
 * Exported folder. exportSelectedCustomers drives the flow: it loads labels, makes one sheet per
 * customer, and exportCustomer writes that customer's details and then one column block per
 * machine, listing the machine's alerts grouped by date. The sheet's row list, the current column
 * offset and cached cell styles live in shared fields, so the helpers depend on being called in
 * this order within one export, and the styles are cleared before another sheet or workbook uses
 * them. After writing, sendMail starts the intent and uses the caller's Handler to show a toast,
 * call ExportActivity and move the file after a delay.
 */
package com.jd.registration.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.wellatec.jdlinkdealer.R;
import com.jd.registration.activity.ExportActivity;
import com.jd.registration.database.AlertDBUtilsCombine;
import com.jd.registration.database.AlertDBUtilsTractor;
import com.jd.registration.database.CombineDBUtils;
import com.jd.registration.database.TractorDBUtils;
import com.jd.registration.model.AlertCombine;
import com.jd.registration.model.AlertTractor;
import com.jd.registration.model.Combine;
import com.jd.registration.model.Customer;
import com.jd.registration.model.Tractor;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Objects;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.util.CellRangeAddress;

/**
 * One instance is handed out by getInstance; every export works through the fields below, so a
 * second export started before the first ends would write into the same row list and column
 * offset.
 */
public class ExportUtils {

    private static final String TAG = "ExportUtils";
    /**
     * Name of the folder inside the external cache directory that holds new export files and their
     * Exported subfolder.
     */
    private static final String appName = "JDLink_Dealer";
    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static ExportUtils exportUtilsObj;

    /**
     * Static and set only while still null, so the first context given to getInstance is the one
     * used for resources, databases and intents.
     */
    private static Context mContext;
    /**
     * Styles and fonts belong to the workbook that created them; the getters build them lazily,
     * and both export methods set them back to null so the next sheet or workbook gets new ones.
     */
    private static CellStyle headerDateStyle, headerColumnStyle, headerColumnStyleLeftAlign, otherStyle;
    private static Font headerDateFont, headerColumnFont;
    /**
     * Caller's Handler; sendMail posts the toast, the ExportActivity call and the delayed file
     * move to it.
     */
    private Handler mHandler;
    /**
     * Map each alert type string to its display header; filled by setAlertTypeHeader and read when
     * writing the alert type column.
     */
    private HashMap<String, String> hashMap_AlertType_AlertHeaderTractor,
            hashMap_AlertType_AlertHeaderCombine;
    /**
     * Pairs each exported customer with the row list of its sheet; rebuilt on every export.
     */
    private HashMap<com.jd.registration.model.Customer, ArrayList<HSSFRow>> mHashMap_CustName_RowList;
    /**
     * Rows of the sheet being written, read with the sheet row number as index; replaced per
     * customer so every machine block of that customer adds cells to the same row objects.
     */
    private ArrayList<HSSFRow> rowArrayList;
    /**
     * Left column of the block being written: 0 for customer details and the first machine, then
     * raised by width after each machine.
     */
    private int columnCount = 0;
    /**
     * Columns per machine block: five data columns plus one blank gap column, so machine k starts
     * at column 6k, e.g. the third machine (k = 2) spans columns 12 to 16.
     */
    private int width = 6;
    /**
     * Localised labels, loaded by inIt before any sheet is written.
     */
    private static String mStrAlertType, mStrStatus, mStrTime, mStrSrNo,
            mStrHourMeterValue, mStrDataNotPresent;


    /**
     * Private so the only way to get an instance is getInstance.
     */
    private ExportUtils(Context context) {
        mContext = context;
    }

    /**
     * to export the selected customers' data to xls
     */
    public boolean exportSelectedCustomers(Handler handler,
                                           ArrayList<com.jd.registration.model.Customer> selectedCustomerArrayList) {
        // Reset because the field still holds the offset reached by the previous export.
        columnCount = 0;
        // Sized to the selection; gets one entry per customer once that customer's sheet is done.
        mHashMap_CustName_RowList = new HashMap<com.jd.registration.model.Customer, ArrayList<HSSFRow>>(selectedCustomerArrayList.size());
        try {
            LogUtil.d(TAG, "in exportSelectedCustomers");
            mHandler = handler;
            // Holds the one file made here, since sendMail and moveFilesToExported both take a
            // list.
            ArrayList<Uri> filesUriList = new ArrayList<>();
            // File name is the current date and time joined by an underscore, placed in the app
            // folder of the external cache directory.
            File xlsFile = new File(getExportDirPath()
                    + DateTimeUtils.getCurrentDate() + "_" +
                    DateTimeUtils.getCurrentTimeOnly() +
                    ".xls");

            // mkdirs returns false when the folder already exists, so the result is only logged
            // and not checked.
            boolean isParentCreated = xlsFile.getParentFile().mkdirs();
            LogUtil.i(TAG, "in exportCustomer. isParentCreated: " + isParentCreated);
            // If a file of the same name already exists this returns false, and the stream below
            // overwrites it.
            boolean isFileCreated = xlsFile.createNewFile();
            LogUtil.i(TAG, "in exportCustomer. isFileCreated: " + isFileCreated);

            // HSSFWorkbook writes the older binary Excel format, matching the .xls extension.
            HSSFWorkbook workBook = new HSSFWorkbook();
            //initialising label like sr no. , alert type, etc
            inIt();

            //exporting customer wise
            for (com.jd.registration.model.Customer customer : selectedCustomerArrayList) {
                LogUtil.i(TAG, "in exportSelectedCombines. for " + customer.getCust_name());

                // A new row list per customer, because rows belong to one sheet; exportCustomer
                // and its helpers fill it through createRow.
                rowArrayList = new ArrayList<>();
                // The workbook does not accept two sheets with the same name. Customers sharing a
                // name therefore get a numbered sheet name instead of causing a failure.
                String sheetName = customer.getCust_name();
                // For three customers all named A, the sheets become A, A (2) and A (3).
                for (int n = 2; workBook.getSheet(sheetName) != null; n++) {
                    sheetName = customer.getCust_name() + " (" + n + ")";
                }
                // After the loop the name is unused, so getSheet returns null and a new sheet is
                // created every time.
                HSSFSheet customerSheet = workBook.getSheet(sheetName);
                if (customerSheet == null) {
                    customerSheet = workBook.createSheet(sheetName);
                }
                // exportCustomer catches and logs its own failures, so one failing customer does
                // not stop the others; its boolean result is ignored.
                exportCustomer(workBook, customerSheet, customer);
                mHashMap_CustName_RowList.put(customer, rowArrayList);
            }

            // Written only after all sheets are complete; an exception from here on goes to the
            // catch blocks and the method returns false without sending anything.
            FileOutputStream fileOutputStream = new FileOutputStream(xlsFile);
            workBook.write(fileOutputStream);
            fileOutputStream.close();

            LogUtil.i(TAG, xlsFile + " excel file has been generated");
            Uri path = null;
            // From API 24 the file is shared as a content URI through the app's FileProvider,
            // whose authority is the package name plus .provider and has to match a provider
            // declared for the app, or getUriForFile throws; older versions use a plain file URI.
            if (Build.VERSION.SDK_INT >= 24) {
                path = FileProvider.getUriForFile(mContext,
                        mContext.getApplicationContext().getPackageName() + ".provider",
                        new File(xlsFile.getPath()));
            } else {
                path = Uri.fromFile(xlsFile);
            }
            if (path != null)
                filesUriList.add(path);
            // Cleared so a later export, which uses a new workbook, does not reuse styles made for
            // this one.
            headerDateStyle = headerColumnStyle = headerColumnStyleLeftAlign =
                    otherStyle = null;
            headerDateFont = headerColumnFont = null;
            // Reached only after the file is written; true is returned even if no app takes the
            // intent, because sendMail handles that case itself.
            sendMail(filesUriList);

            return true;
        } catch (Exception e) {
            LogUtil.e(TAG, "in catch Exception");
            e.printStackTrace();
        } catch (ExceptionInInitializerError e) {
            LogUtil.e(TAG, "in catch ExceptionInInitializerError");
            e.printStackTrace();
        } catch (Error e) {
            LogUtil.e(TAG, "in catch Error");
            e.printStackTrace();
        } catch (Throwable t) {
            LogUtil.e(TAG, "in catch Throwable");
            t.printStackTrace();
        }
        return false;
    }

    /**
     * to export particular customer to xls
     */
    private boolean exportCustomer(HSSFWorkbook workBook, HSSFSheet customerSheet,
                                   com.jd.registration.model.Customer customer) {
        try {
            // Customer details always use column 0: rows 0 to 3 hold the title, name, location and
            // mobile number, each merged over columns 0 to 4 because size 4 adds four cells after
            // the first. Machine blocks start at row 7, leaving rows 4 to 6 empty.
            columnCount = 0;
            //customer details
            createHeaderNameLeftAlign(workBook, customerSheet, 0, 4,
                    " Customer information");
            createHeaderNameLeftAlign(workBook, customerSheet, 1, 4,
                    " Name: " + customer.getCust_name());
            createHeaderNameLeftAlign(workBook, customerSheet, 2, 4,
                    " Location: " + customer.getLocation());
            createHeaderNameLeftAlign(workBook, customerSheet, 3, 4,
                    " Mobile Number: " + customer.getCust_phone_no());

            // Both lists are read from the local database for this customer; a null or empty list
            // only skips that machine type.
            ArrayList<Tractor> tractorArrayList = TractorDBUtils.getInstance(mContext)
                    .getTractorsOfCust(customer);
            ArrayList<Combine> combineArrayList = CombineDBUtils.getInstance(mContext)
                    .getCombinesOfCust(customer);
            //For tractor
            if (tractorArrayList != null && tractorArrayList.size() > 0) {
                // Tractors are laid out first from left to right, then combines continue from the
                // current columnCount, so with two tractors the first combine starts at column 12.
                for (Tractor tractor : tractorArrayList) {

                    LogUtil.i(TAG, "in exportCustomer. customerSheet: " + customerSheet.getSheetName());
                    LogUtil.i(TAG, "in exportCustomer. exporting tractor: " +
                            tractor.getSerial_no());
                    exportTractor(workBook, customerSheet, tractor);
                }
            } else {
                LogUtil.w(TAG, "tractorList null or empty");
            }

            //For Combine
            if (combineArrayList != null && combineArrayList.size() > 0) {
                for (Combine combine : combineArrayList) {

                    LogUtil.i(TAG, "in exportCustomer. customerSheet: " + customerSheet.getSheetName());
                    LogUtil.i(TAG, "in exportCustomer. exporting combine: " +
                            combine.getCombine_name());
                    exportCombine(workBook, customerSheet, combine);
                }
            } else {
                LogUtil.w(TAG, "combineList null or empty");
            }
            // Styles are dropped after each customer, so the getters create new style objects in
            // the same workbook for the next sheet.
            headerDateStyle = headerColumnStyle = headerColumnStyleLeftAlign =
                    otherStyle = null;
            headerDateFont = headerColumnFont = null;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, "in exportCustomer. error while exporting customer - " +
                    customer.getCust_name());
        } catch (ExceptionInInitializerError e) {
            LogUtil.e(TAG, "in exportCustomer. catch ExceptionInInitializerError");
            e.printStackTrace();
        } catch (Error e) {
            LogUtil.e(TAG, "in exportCustomer. in catch Error");
            e.printStackTrace();
        } catch (Throwable t) {
            LogUtil.e(TAG, "in exportCustomer. in catch Throwable");
            t.printStackTrace();
        }
        return false;
    }

    /**
     * to export tractor to particular customer sheet
     */
    private void exportTractor(HSSFWorkbook workBook, HSSFSheet customerSheet, Tractor tractor) {
        // Alerts arrive grouped by date in the map's insertion order, which sets the order of the
        // date blocks on the sheet.
        try {
            LogUtil.i(TAG, "in exportTractor");
            LinkedHashMap<String, ArrayList<AlertTractor>> hashMap_Date_AlertList =
                    AlertDBUtilsTractor.getInstance(mContext).getAlertDataToExportOfTractor(tractor);
            createAlertXlsForTractor(workBook, customerSheet, hashMap_Date_AlertList, tractor);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, "Exception: " + e.getMessage());
        } catch (Error e) {
            e.printStackTrace();
            LogUtil.e(TAG, "Error: " + e.getMessage());
        }
    }

    /**
     * to export combine to particular customer sheet
     */
    private void exportCombine(HSSFWorkbook workBook, HSSFSheet customerSheet, Combine combine) {
        // Same flow as exportTractor using the combine alert data; only Exception is caught here,
        // so an Error goes up to exportCustomer.
        try {
            LogUtil.i(TAG, "in exportCombine");
            LinkedHashMap<String, ArrayList<AlertCombine>> hashMap_Date_AlertList =
                    AlertDBUtilsCombine.getInstance(mContext).getAlertDataToExportOfCombine(combine);
            createAlertXlsForCombine(workBook, customerSheet, hashMap_Date_AlertList, combine);

        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, "Exception" + e.getMessage());
        }
    }

    /**
     * to create sheet and insert data of alert in xls
     */
    private void createAlertXlsForTractor(HSSFWorkbook workBook, HSSFSheet customerSheet,
                                          LinkedHashMap<String, ArrayList<AlertTractor>> hashMap_Date_AlertList,
                                          Tractor tractor) {
        LogUtil.i(TAG, " in createAlertXlsForTractor. customerSheet.getSheetName(): " +
                customerSheet.getSheetName());

        //tractor or combine details
        createHeaderName(workBook, customerSheet, 7, 4,
                "Machine type: Tractor");
        // Rows 7 and 8 hold the machine type and the serial and device numbers, merged over this
        // block's five columns; all machines of one customer share these rows and differ only in
        // columns.
        createHeaderName(workBook, customerSheet, 8, 4,
                tractor.getSerial_no() + " : " + tractor.getTele_device_no());
        // Row 9 stays empty because each date block first increments: the first date row is 10,
        // its label row 11, and its alerts start at row 12.
        int rowCount = 9;
        if (hashMap_Date_AlertList != null && hashMap_Date_AlertList.size() > 0) {
            // Example: a first date with two alerts uses rows 10 to 13 and the next date row is
            // 14; a date whose list is null takes three rows.
            for (String date : hashMap_Date_AlertList.keySet()) {
                ArrayList<AlertTractor> alertList = hashMap_Date_AlertList.get(date);

                rowCount++;
                HSSFRow dateRow = createHeaderDate(workBook, customerSheet, rowCount, 4, date);

                rowCount++;
                createHeaderColumns(workBook, customerSheet, rowCount, 4);

                // A null list gives one merged row with the data-not-present text; an empty list
                // gives no rows at all, only the date and label rows.
                if (alertList != null) {
                    // Serial numbers restart at 1 for every date.
                    Integer i = 0;
                    for (AlertTractor alertObj : alertList) {
                        i = i + 1;
                        rowCount++;
                        // Ensures the list has an entry at rowCount; when an earlier machine
                        // already made this row nothing is added and the cells go into the
                        // existing row at this block's columns. Each pass creates the sheet row at
                        // rowCount itself, so the entry at rowCount is the latest row made for
                        // that number.
                        while (rowArrayList.size() <= rowCount)
                            createRow(customerSheet, rowCount);
                        HSSFRow dataRow = rowArrayList.get(rowCount);
                        HSSFCell cell = dataRow.createCell(columnCount + 0);
                        cell.setCellValue(i.toString());
                        cell.setCellStyle(getDataCellStyle(workBook));

                        cell = dataRow.createCell(columnCount + 1);
                        // A type missing from the header map gives null, which POI stores as a
                        // blank cell.
                        cell.setCellValue(hashMap_AlertType_AlertHeaderTractor.get(alertObj.getAlert_type()));
                        cell.setCellStyle(getDataCellStyle(workBook));

                        cell = dataRow.createCell(columnCount + 2);
                        // Time is shown in 12-hour form by DateTimeUtils.
                        cell.setCellValue(DateTimeUtils.get12HourTimeFormatTime(alertObj.getTime()));
                        cell.setCellStyle(getDataCellStyle(workBook));

                        cell = dataRow.createCell(columnCount + 3);
                        cell.setCellValue(alertObj.getHour_meter_value());
                        cell.setCellStyle(getDataCellStyle(workBook));

                        cell = dataRow.createCell(columnCount + 4);
                        // Status text depends on both the alert type and the stored status,
                        // resolved by AlertDBUtilsTractor.
                        cell.setCellValue(AlertDBUtilsTractor.getAlertStatus(alertObj.getAlert_type(),
                                alertObj.getAlert_status()));
                        cell.setCellStyle(getDataCellStyle(workBook));
                    }
                } else {
                    LogUtil.i(TAG, "data not present for " + date);
                    rowCount++;
                    while (rowArrayList.size() <= rowCount)
                        createRow(customerSheet, rowCount);
                    HSSFRow dataRow = rowArrayList.get(rowCount);
                    HSSFCell cell = dataRow.createCell(columnCount);

                    // Cells 1 to 3 of the date row are created again in the data style, replacing
                    // the cells made by createHeaderDate; all of them lie inside the date row's
                    // merged region.
                    for (int j = 1; j < 4; j++) {
                        dateRow.createCell(columnCount + j).setCellStyle(getDataCellStyle(workBook));
                    }
                    cell.setCellValue(mStrDataNotPresent);
                    cell.setCellStyle(getDataCellStyle(workBook));
                    // Merges the message over all five columns of this block, e.g. columns 6 to 10
                    // for the second machine.
                    customerSheet.addMergedRegion(new CellRangeAddress(rowCount, rowCount, columnCount, columnCount + 4));
                }
            }

        } else {
            LogUtil.i(TAG, "hashMap_Date_AlertList null or 0 size for Tractor - "
                    + tractor.getSerial_no());
        }

        // Moves the next machine block six columns to the right, leaving one blank column between
        // blocks.
        columnCount += width;
    }

    /**
     * to create sheet and insert data of alert in xls
     */
    private void createAlertXlsForCombine(HSSFWorkbook workBook, HSSFSheet customerSheet,
                                          LinkedHashMap<String, ArrayList<AlertCombine>> hashMap_Date_AlertList,
                                          Combine combine) {
        LogUtil.i(TAG, " in createAlertXlsForCombine. customerSheet.getSheetName(): " +
                customerSheet.getSheetName());
        //tractor or combine details
        createHeaderName(workBook, customerSheet, 7, 4,
                "Machine type: Combine");
        createHeaderName(workBook, customerSheet, 8, 4,
                combine.getCombine_name() + " : " + combine.getTele_device_no());

        int rowCount = 9;
        if (hashMap_Date_AlertList != null && hashMap_Date_AlertList.size() > 0) {
            for (String date : hashMap_Date_AlertList.keySet()) {
                // Unlike the tractor layout, each date has its own try, so a failure on one date
                // is logged and the dates after it are still written.
                try {
                    ArrayList<AlertCombine> alertList = hashMap_Date_AlertList.get(date);

                    //date row, then sr no., alertType, time etc labels
                    rowCount++;
                    HSSFRow dateRow = createHeaderDate(workBook, customerSheet, rowCount, 4, date);

                    rowCount++;
                    createHeaderColumns(workBook, customerSheet, rowCount, 4);

                    if (alertList != null) {
                        Integer i = 0;
                        for (AlertCombine alertObj : alertList) {
                            i = i + 1;
                            rowCount++;
                            while (rowArrayList.size() <= rowCount)
                                createRow(customerSheet, rowCount);
                            HSSFRow dataRow = rowArrayList.get(rowCount);
                            HSSFCell cell = dataRow.createCell(columnCount + 0);
                            cell.setCellValue(i.toString());
                            cell.setCellStyle(getDataCellStyle(workBook));

                            cell = dataRow.createCell(columnCount + 1);
                            // Combine alert types use their own header map, filled from
                            // AlertCombine.alertTypeArray.
                            cell.setCellValue(hashMap_AlertType_AlertHeaderCombine.get(alertObj.getAlert_type()));
                            cell.setCellStyle(getDataCellStyle(workBook));

                            cell = dataRow.createCell(columnCount + 2);
                            cell.setCellValue(DateTimeUtils.get12HourTimeFormatTime(alertObj.getTime()));
                            cell.setCellStyle(getDataCellStyle(workBook));

                            cell = dataRow.createCell(columnCount + 3);
                            cell.setCellValue(alertObj.getHour_meter_value());
                            cell.setCellStyle(getDataCellStyle(workBook));

                            cell = dataRow.createCell(columnCount + 4);
                            // Status text is resolved by AlertDBUtilsCombine from the alert type
                            // and stored status.
                            cell.setCellValue(AlertDBUtilsCombine.getAlertStatus(alertObj.getAlert_type(),
                                    alertObj.getAlert_status()));
                            cell.setCellStyle(getDataCellStyle(workBook));
                        }
                    } else {
                        // Same null-list handling as the tractor layout: one merged row with the
                        // data-not-present text.
                        rowCount++;
                        while (rowArrayList.size() <= rowCount)
                            createRow(customerSheet, rowCount);
                        HSSFRow dataRow = rowArrayList.get(rowCount);
                        HSSFCell cell = dataRow.createCell(columnCount);

                        for (int j = 1; j < 4; j++) {
                            dateRow.createCell(columnCount + j).setCellStyle(getDataCellStyle(workBook));
                        }
                        cell.setCellValue(mStrDataNotPresent);
                        cell.setCellStyle(getDataCellStyle(workBook));

                        customerSheet.addMergedRegion(new CellRangeAddress(rowCount, rowCount, columnCount, columnCount + 4));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.e(TAG, "Exception " + e.getMessage());
                }
            }

        } else {
            LogUtil.i(TAG, "hashMap_Date_AlertList null or 0 size for Combine - "
                    + combine.getCombine_name());
        }

        // Shifts by width like the tractor layout, whether or not any dates were written.
        columnCount += width;
    }

    /**
     * to get style for header of date format xls
     */
    private CellStyle getHeaderDateStyle(HSSFWorkbook workBook) {
        // Built once per workbook and reused for every date cell; each createCellStyle call adds a
        // style to the file and .xls files allow only a limited number, so caching avoids one
        // style per cell.
        if (headerDateStyle == null) {
            if (headerDateFont == null) {
                headerDateFont = workBook.createFont();
                headerDateFont.setBoldweight(Font.BOLDWEIGHT_BOLD);
                headerDateFont.setFontHeightInPoints((short) 9);
            }
            headerDateStyle = createBorderedStyle(workBook);
            headerDateStyle.setAlignment(CellStyle.ALIGN_CENTER);
            // Green solid fill with a bold 9-point font on top of the thin black borders from
            // createBorderedStyle.
            headerDateStyle.setFillForegroundColor(IndexedColors.GREEN.getIndex());
            headerDateStyle.setFillPattern(CellStyle.SOLID_FOREGROUND);
            headerDateStyle.setFont(headerDateFont);
        }
        return headerDateStyle;
    }

    /**
     * Creates the sheet row at index and appends it to rowArrayList; callers then read the list at
     * that same row number.
     */
    private void createRow(HSSFSheet customerSheet, int index) {
        HSSFRow row = customerSheet.createRow(index);
        rowArrayList.add(row);
    }

    /**
     * to create date row in xls sheet for switching between different dates
     */
    private HSSFRow createHeaderDate(HSSFWorkbook workBook, HSSFSheet customerSheet, int rowCount, int size, String date) {
        // Cells columnCount to columnCount + size all get the date style so the merged region
        // shows one filled box; size 4 merges five cells.
        while (rowArrayList.size() <= rowCount)
            createRow(customerSheet, rowCount);
        HSSFRow row = rowArrayList.get(rowCount);
        HSSFCell cell = row.createCell(columnCount);
        for (int i = 1; i <= size; i++) {
            row.createCell(columnCount + i).setCellStyle(getHeaderDateStyle(workBook));
        }
        cell.setCellStyle(getHeaderDateStyle(workBook));
        // The map key is reformatted for display by DateTimeUtils; the key itself is unchanged.
        cell.setCellValue(DateTimeUtils.getFormattedDateAndTime_MMM(date));
        customerSheet.addMergedRegion(new CellRangeAddress(rowCount, rowCount, columnCount, columnCount + size));
        // Returned so the caller can restyle its cells when a date has a null alert list.
        return row;
    }

    /**
     * to create header name row in xls sheet for showing tractor or combine details
     */
    private HSSFRow createHeaderName(HSSFWorkbook workBook, HSSFSheet customerSheet, int rowCount, int size, String headerStr) {
        // Same row handling as createHeaderDate, but with the centred yellow header style used for
        // machine details.
        while (rowArrayList.size() <= rowCount)
            createRow(customerSheet, rowCount);

        HSSFRow row = rowArrayList.get(rowCount);
        HSSFCell cell = row.createCell(columnCount);
        for (int i = 1; i <= size; i++) {
            row.createCell(columnCount + i).setCellStyle(getHeaderColumnStyle(workBook));
        }

        cell.setCellStyle(getHeaderColumnStyle(workBook));
        cell.setCellValue(headerStr);
        customerSheet.addMergedRegion(new CellRangeAddress(rowCount, rowCount, columnCount, columnCount + size));
        return row;
    }

    /**
     * to create left aligned header name row in xls sheet for showing customer details
     */
    private HSSFRow createHeaderNameLeftAlign(HSSFWorkbook workBook, HSSFSheet customerSheet, int rowCount, int size, String headerStr) {
        while (rowArrayList.size() <= rowCount)
            createRow(customerSheet, rowCount);

        HSSFRow row = rowArrayList.get(rowCount);
        HSSFCell cell = row.createCell(columnCount);
        // Trailing cells keep the centred style and only the first cell gets the left-aligned one;
        // the merged region shows the first cell's content, so the text appears left aligned.
        for (int i = 1; i <= size; i++) {
            row.createCell(columnCount + i).setCellStyle(getHeaderColumnStyle(workBook));
        }

        // getHeaderColumnStyle already ran in the loop above, so headerColumnFont exists at 9
        // points when this style is built and its 11-point branch never runs from here.
        cell.setCellStyle(getHeaderColumnStyleLeftAlign(workBook));
        cell.setCellValue(headerStr);
        customerSheet.addMergedRegion(new CellRangeAddress(rowCount, rowCount, columnCount, columnCount + size));

        return row;
    }

    /**
     * to create header columns like sr no, time, alert type, etc
     */
    private void createHeaderColumns(HSSFWorkbook workBook, HSSFSheet customerSheet, int rowCount, int size) {
        while (rowArrayList.size() <= rowCount)
            createRow(customerSheet, rowCount);

        HSSFRow row = rowArrayList.get(rowCount);
        // With size 4 this writes five labels, serial, alert type, time, hour meter value and
        // status, matching data columns 0 to 4 written per alert; a larger size adds styled cells
        // with no text.
        for (int i = 0; i < size + 1; i++) {
            HSSFCell cell = row.createCell(columnCount + i);
            switch (i) {
                case 0:
                    cell.setCellValue(mStrSrNo);
                    break;

                case 1:
                    cell.setCellValue(mStrAlertType);
                    break;

                case 2:
                    cell.setCellValue(mStrTime);
                    break;

                case 3:
                    cell.setCellValue(mStrHourMeterValue);
                    break;

                case 4:
                    cell.setCellValue(mStrStatus);
                    break;
            }
            cell.setCellStyle(getHeaderColumnStyle(workBook));
        }
    }

    /**
     * to move excel files to exported folder
     */
    private void moveFilesToExported(ArrayList<Uri> filesUriList) {
        LogUtil.i(TAG, "in moveFilesToExported");
        try {
            // Destination directory
            String exportedPath = getExportDirPath() + "Exported";
            File exportedFile = new File(exportedPath);
            if (!exportedFile.exists()) {
                boolean isCreated = exportedFile.mkdirs();
                LogUtil.i(TAG, exportedPath + " not present, creation result: " + isCreated);
            }
            for (Uri filePath : filesUriList) {
                //original file: the uri's file name in the export folder
                File moveFile = new File(getExportDirPath(), filePath.getLastPathSegment());
                //renameFile getting new Path by combining exportedPath+ moveFile name
                File renameFile = new File(exportedPath, moveFile.getName());
                LogUtil.i(TAG, "in moveFilesToExported. renameFile:" + renameFile);
                // renameTo reports failure by returning false instead of throwing, so a failed
                // move is only visible in the log.
                boolean success = moveFile.renameTo(renameFile);
                LogUtil.i(TAG, "in moveFilesToExported. moving " + moveFile.getPath() + " " + success);
            }

        } catch (Exception e) {
            // File was not successfully moved
            e.printStackTrace();
        }
    }

    /**
     * to get path folder in which exporting files
     */
    private static String getExportDirPath() {
        // Returns the app folder inside the external cache directory with a trailing slash, so
        // callers append names directly; the folder itself is not created here.
        try {
            File externalCacheDir = mContext.getExternalCacheDir();
            // no external cache dir means no path
            Objects.requireNonNull(externalCacheDir);
            String outFilePath = externalCacheDir + "/" + appName + "/";
            LogUtil.i(TAG, "in getExportDirPath. outFilePath: " + outFilePath);
            return outFilePath;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * to initialise labels
     */
    private void inIt() {
        // Labels are read from string resources through mContext and so follow the device
        // language; this runs before any sheet is written because createHeaderColumns and the
        // no-data rows read these fields.
        mStrAlertType = mContext.getString(R.string.alert_type);
        mStrStatus = mContext.getString(R.string.status_label);
        mStrTime = mContext.getString(R.string.time_label);
        mStrSrNo = mContext.getString(R.string.sr_no_small);
        mStrHourMeterValue = mContext.getString(R.string.home_meter_value);
        mStrDataNotPresent = mContext.getString(R.string.data_not_present);
        // Both alert header maps are also rebuilt on every export.
        setAlertTypeHeader();
    }

    /**
     * sets alert type header like battery low is alert type and header is battery low
     */
    private void setAlertTypeHeader() {
        try {
            // Each type in alertTypeArray maps to its display header; a failure part way leaves
            // the map with only the types handled so far.
            hashMap_AlertType_AlertHeaderTractor = new HashMap<>();
            for (String alertType : AlertTractor.alertTypeArray) {
                hashMap_AlertType_AlertHeaderTractor.put(alertType,
                        AlertTractor.getAlertMessageToShowHeader(mContext, alertType));
            }
            hashMap_AlertType_AlertHeaderCombine = new HashMap<>();
            for (String alertType : AlertCombine.alertTypeArray) {
                hashMap_AlertType_AlertHeaderCombine.put(alertType,
                        AlertCombine.getAlertMessageToShowHeader(mContext, alertType));
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, "Exception for Alerts: " + e.getMessage());
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * to get instance for ExportUtils class
     */
    public static ExportUtils getInstance(Context mContext) {
        // The first non-null context passed in is kept; later contexts are ignored and the
        // existing instance is returned.
        if (ExportUtils.mContext == null)
            ExportUtils.mContext = mContext;
        if (exportUtilsObj == null)
            exportUtilsObj = new ExportUtils(mContext);

        return exportUtilsObj;
    }

    /**
     * to return style sheet for the cell
     */
    private static CellStyle createBorderedStyle(HSSFWorkbook workbook) {
        // Base for every style here, with a thin black border on all four sides; each call adds a
        // new style to the workbook, which is why the getters cache their result.
        CellStyle style = workbook.createCellStyle();
        style.setBorderRight(CellStyle.BORDER_THIN);
        style.setRightBorderColor(IndexedColors.BLACK.getIndex());
        style.setBorderBottom(CellStyle.BORDER_THIN);
        style.setBottomBorderColor(IndexedColors.BLACK.getIndex());
        style.setBorderLeft(CellStyle.BORDER_THIN);
        style.setLeftBorderColor(IndexedColors.BLACK.getIndex());
        style.setBorderTop(CellStyle.BORDER_THIN);
        style.setTopBorderColor(IndexedColors.BLACK.getIndex());
        return style;
    }

    /**
     * to get header column style
     */
    private static CellStyle getHeaderColumnStyle(HSSFWorkbook workBook) {
        // Yellow fill, centred, bold 9-point font; used for machine headers, label rows and the
        // trailing cells of customer rows.
        if (headerColumnStyle == null) {
            if (headerColumnFont == null) {
                headerColumnFont = workBook.createFont();
                headerColumnFont.setBoldweight(Font.BOLDWEIGHT_BOLD);
                headerColumnFont.setFontHeightInPoints((short) 9);
            }
            headerColumnStyle = createBorderedStyle(workBook);
            headerColumnStyle.setAlignment(CellStyle.ALIGN_CENTER);
            headerColumnStyle.setFillForegroundColor(IndexedColors.YELLOW.getIndex());
            headerColumnStyle.setFillPattern(CellStyle.SOLID_FOREGROUND);
            headerColumnStyle.setFont(headerColumnFont);
        }
        return headerColumnStyle;
    }

    /**
     * to get left aligned header column style
     */
    private static CellStyle getHeaderColumnStyleLeftAlign(HSSFWorkbook workBook) {
        // No alignment is set, so the workbook default applies; the font is shared with the
        // centred style, so whichever getter creates it first fixes its size for both.
        if (headerColumnStyleLeftAlign == null) {
            if (headerColumnFont == null) {
                headerColumnFont = workBook.createFont();
                headerColumnFont.setBoldweight(Font.BOLDWEIGHT_BOLD);
                headerColumnFont.setFontHeightInPoints((short) 11);
            }
            headerColumnStyleLeftAlign = createBorderedStyle(workBook);
            headerColumnStyleLeftAlign.setFillForegroundColor(IndexedColors.YELLOW.getIndex());
            headerColumnStyleLeftAlign.setFillPattern(CellStyle.SOLID_FOREGROUND);
            headerColumnStyleLeftAlign.setFont(headerColumnFont);
        }
        return headerColumnStyleLeftAlign;
    }

    /**
     * to get all other cell style
     */
    private static CellStyle getDataCellStyle(HSSFWorkbook workBook) {
        // Centred bordered style for alert data and the data-not-present text.
        if (otherStyle == null) {
            otherStyle = createBorderedStyle(workBook);
            otherStyle.setAlignment(CellStyle.ALIGN_CENTER);
        }
        return otherStyle;
    }

    /**
     * add the file to send mail and add text
     */
    private void sendMail(final ArrayList<Uri> filesUriList) {
        // The receiving app gets the file URIs in EXTRA_STREAM together with a fixed subject and
        // body.
        Intent intent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Exporting Entry telematics data as xls");
        intent.putExtra(android.content.Intent.EXTRA_TEXT, "PFA below is the Entry telematics' data in xls form");
        intent.setType("text/plain");

        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, filesUriList);

        try {
            // If no app handles the intent, the ActivityNotFoundException below is logged and none
            // of the later steps run, so the file stays in the export folder and no toast appears.
            mContext.startActivity(intent);
            // start a new thread that schedules moving the exported files
            Thread myThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // The thread only posts to mHandler, so the move runs on the Handler's thread
                    // 90000 ms (90 seconds) later; until then the file keeps the path its URI
                    // points to.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // moving all xls files from exports folder to exportedFolder
                            moveFilesToExported(filesUriList);
                        }
                    }, 90000);
                }
            });
            myThread.start();
            try {
                // Posted through the Handler so the toast runs on its thread, since a toast needs
                // a thread with a Looper.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContext,
                                mContext.getString(R.string.data_exported),
                                Toast.LENGTH_LONG).show();
                        LogUtil.i(TAG, mContext.getString(R.string.data_exported) + " toast shown");
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e(TAG, "Exception " + e.getMessage());
            }
            try {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs after the toast because both are posted to the same Handler in
                        // order.
                        ExportActivity.showInfo();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e(TAG, "Exception " + e.getMessage());
            }
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            LogUtil.e(TAG, "" + e.getLocalizedMessage());
        }
    }

}
