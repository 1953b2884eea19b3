/*
 * Lets the user set a pool's processor and memory blocks, a multiply factor, the required totals
 * and a priority, and keeps each number's text field and slider in step. getContent loads the form
 * and wires a listener to every input. Each listener validates its value, writes it into the
 * dialog's shared PoolData and sets the finish button from checkAllFields. nextLoadAction must run
 * after getContent: it reads the selected hosts' resources to set the limits and slider ranges,
 * then fills starting values through the text fields so the same listeners validate them. In
 * automatic mode each required value is block times factor; in manual mode the user types it and
 * both blocks are forced to 1.
 */
package es.seldenor.dashboard.wizard.pool;

import es.sellenex.dashboard.controller.LoginController;
import es.sellenex.dashboard.data.DataWarehouse;
import es.sellenex.dashboard.util.I18n;
import es.sellenex.dashboard.wizard.WizardDialog;
import es.sellenex.dashboard.wizard.WizardPage;
import es.seldenor.dashboard.beans.Host;
import es.seldenor.dashboard.beans.HostInfo;
import es.seldenor.dashboard.data.SeldenorException;
import es.nologin.javafx.components.LongTextField;

import java.io.IOException;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXMLLoader;
import javafx.scene.Group;
import javafx.scene.Parent;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.Slider;

/**
 * Wizard page for entering the resource data of a pool
 */
public class PoolResourcesPage extends WizardPage {
   
    private LongTextField textFieldRequiredVcpus;
    private LongTextField textFieldRequiredVram;
    private LongTextField textFieldGranularityVcpus;
    private LongTextField textFieldGranularityVram;
    private LongTextField textFieldPriority;
    private LongTextField textFieldMultiplyFactor;
    private Slider sliderRequiredVcpus;
    private Slider sliderRequiredVram;
    private Slider sliderGranularityVcpus;
    private Slider sliderGranularityVram;
    private Slider sliderPriority;
    private CheckBox checkBoxManualValues;
    /**
     * Mirrors the manual-values checkbox. The granularity checks read it to decide whether they
     * may overwrite the required fields with block times factor.
     */
    private Boolean manualValues = false;
    private Label checkLabel;
    /**
     * Totals of the selected hosts' processors and memory, which cap the required values. They
     * stay 0 until nextLoadAction runs.
     */
    private Long maxVcpus = 0l;
    private Long maxVram = 0l;
    /**
     * Smallest processor and memory totals of any single selected host, which cap the block
     * values, since one block must fit on one host.
     */
    private Long maxVcpusHost = 0l;
    private Long maxVramHost = 0l;

    public PoolResourcesPage(WizardDialog dialog) {
        super(dialog, I18n.tr("Enter_resource_data"));
    }

    /**
     * Builds the form from FXML and attaches all listeners. It copies the controls out of the FXML
     * controller, so the fields above are null until this has run.
     */
    @Override
    protected Parent getContent() {

        String fxmlFile = "/fxml/PoolResources.fxml";
        FXMLLoader loader = new FXMLLoader();

        // The bundle lets the FXML's translation keys resolve to the current language's texts.
        loader.setResources(I18n.getBundle());
        // The loader reads the FXML from this location, and relative references inside it
        // resolve against it.
        loader.setLocation(getClass().getResource(fxmlFile));

        Parent content = new Group();
        try {
            content = loader.load();
        } catch (IOException ex) {
            log.error("Error", ex);
        }

        // The controller that FXMLLoader creates while loading holds the control references, and
        // it is cast to PoolResourcesFxmlData below.
        fxmlData = loader.getController();

        PoolResourcesFxmlData poolFxmlData = (PoolResourcesFxmlData) fxmlData;
        textFieldRequiredVcpus = poolFxmlData.getTextFieldRequiredVcpus();
        textFieldRequiredVram = poolFxmlData.getTextFieldRequiredVram();
        sliderRequiredVcpus = poolFxmlData.getSliderRequiredVcpus();
        sliderRequiredVram = poolFxmlData.getSliderRequiredVram();
        checkLabel = poolFxmlData.getCheckLabel();

        textFieldGranularityVcpus = poolFxmlData.getTextFieldGranularityVcpus();
        textFieldGranularityVram = poolFxmlData.getTextFieldGranularityVram();
        textFieldPriority = poolFxmlData.getTextFieldPriority();
        sliderGranularityVcpus = poolFxmlData.getSliderGranularityVcpus();
        sliderGranularityVram = poolFxmlData.getSliderGranularityVram();
        sliderPriority = poolFxmlData.getSliderPriority();
        checkBoxManualValues = poolFxmlData.getCheckBoxManualValues();
        textFieldMultiplyFactor = poolFxmlData.getTextFieldMultiplyFactor();

        // The page opens in automatic mode, where the required values are computed, so their
        // inputs start disabled.
        sliderRequiredVcpus.setDisable(true);
        textFieldRequiredVram.setDisable(true);

        textFieldRequiredVcpus.setDisable(true);
        sliderRequiredVram.setDisable(true);

        // Limits the factor field to 1 through 999.
        textFieldMultiplyFactor.setMaxValue(999L);
        textFieldMultiplyFactor.setMinValue(1L);

        checkBoxManualValues.selectedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue,
                    Boolean newValue) {
                // This must come before the granularities are set to "1" below: those writes run
                // the granularity checks, which overwrite the required fields only while
                // manualValues is false.
                manualValues = newValue;
                if (newValue) {

                    // A granularity of 1 makes any required value a multiple of it, so
                    // checkGranularityRelation cannot reject manual values.
                    textFieldGranularityVcpus.textProperty().setValue("1");
                    textFieldGranularityVram.textProperty().setValue("1");

                    textFieldGranularityVcpus.setDisable(true);
                    sliderGranularityVcpus.setDisable(true);
                    textFieldGranularityVram.setDisable(true);
                    sliderGranularityVram.setDisable(true);
                    textFieldMultiplyFactor.setDisable(true);

                    textFieldRequiredVcpus.setDisable(false);
                    sliderRequiredVcpus.setDisable(false);
                    textFieldRequiredVram.setDisable(false);

                    textFieldRequiredVcpus.setDisable(false);
                    sliderRequiredVram.setDisable(false);

                } else {

                    // Leaving manual mode recomputes the required values: checkAllFields below
                    // sets them to block times factor again.
                    textFieldGranularityVcpus.setDisable(false);
                    sliderGranularityVcpus.setDisable(false);
                    textFieldGranularityVram.setDisable(false);
                    sliderGranularityVram.setDisable(false);
                    textFieldMultiplyFactor.setDisable(false);

                    textFieldRequiredVcpus.setDisable(true);
                    sliderRequiredVcpus.setDisable(true);
                    textFieldRequiredVram.setDisable(true);

                    textFieldRequiredVcpus.setDisable(true);
                    sliderRequiredVram.setDisable(true);

                }
                checkAllFields();
            }
        });

        // Stores the new factor in PoolData and rewrites each required field whose block is known.
        // For example, a block of 2 with factor 3 gives "6". That write runs the required-field
        // listener, which validates the value and updates the finish button.
        textFieldMultiplyFactor.textProperty().addListener(new ChangeListener<String>() {

            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue,
                    String newValue) {
                PoolData data = (PoolData) wizardDialog.getWizardData();

                if ((newValue != null) && !newValue.isEmpty()) {
                    data.setFactor(Long.parseLong(newValue));

                    if(data.getGranularityVcpus() != null){
                        textFieldRequiredVcpus.textProperty().setValue(
                            (data.getGranularityVcpus() * data.getFactor()) + "");
                    }
                    if(data.getGranularityVram() != null){
                        textFieldRequiredVram.textProperty().setValue(
                            (data.getGranularityVram() * data.getFactor()) + "");
                    }
                } else {
                    // An empty factor field counts as factor 1, so the required values fall back
                    // to one block each.
                    data.setFactor(1l);
                    if(data.getGranularityVcpus() != null){
                        textFieldRequiredVcpus.textProperty().setValue(
                            (data.getGranularityVcpus() * data.getFactor()) + "");
                    }
                    if(data.getGranularityVram() != null){
                        textFieldRequiredVram.textProperty().setValue(
                            (data.getGranularityVram() * data.getFactor()) + "");
                    }
                }

            }
        });

        // An empty field is passed to the check as null so that it can show its "introduce a
        // value" message. The finish button then comes from the full checkAllFields result, not
        // from this single check.
        textFieldRequiredVcpus.textProperty().addListener(
                (ObservableValue<? extends String> observableValue, String oldValue,
                String newValue) -> {

                    if (!newValue.isEmpty()) {
                        checkVcpusRequiredValue(Long.parseLong(newValue));
                    } else {
                        checkVcpusRequiredValue(null);
                    }

                    wizardDialog.getFinishButton().setDisable(!checkAllFields());
                });

        textFieldRequiredVram.textProperty().addListener((
                ObservableValue<? extends String> observableValue, String oldValue,
                String newValue) -> {
            if (!newValue.isEmpty()) {
                checkVramRequiredValue(Long.parseLong(newValue));
            } else {
                checkVramRequiredValue(null);
            }

            wizardDialog.getFinishButton().setDisable(!checkAllFields());
        });

        // Comparing whole numbers keeps a slider drag inside the same integer from rewriting the
        // text. When the text listener sets the slider back to the same value, nothing changes, so
        // the loop between slider and field stops.
        sliderRequiredVcpus.valueProperty().addListener((observable, oldValue, newValue) -> {
            if (oldValue.longValue() != newValue.longValue()) {
                textFieldRequiredVcpus.textProperty().setValue(String.valueOf(newValue.longValue()));
            }
        });

        sliderRequiredVram.valueProperty().addListener((observable, oldValue, newValue) -> {
            if (oldValue.longValue() != newValue.longValue()) {
                textFieldRequiredVram.textProperty().setValue(String.valueOf(newValue.longValue()));
            }
        });

        // Runs the block check, which in automatic mode also rewrites the required field. The
        // follow-up checkAllFields then validates everything with the new block.
        textFieldGranularityVcpus.textProperty().addListener(
                (ObservableValue<? extends String> observableValue, String oldValue,
                String newValue) -> {

                    if (!newValue.isEmpty()) {
                        checkVcpusGranularityValue(Long.parseLong(newValue));
                    } else {
                        checkVcpusGranularityValue(null);
                    }

                    wizardDialog.getFinishButton().setDisable(!checkAllFields());
                });

        textFieldGranularityVram.textProperty().addListener((
                ObservableValue<? extends String> observableValue, String oldValue,
                String newValue) -> {
            if (!newValue.isEmpty()) {
                checkVramGranularityValue(Long.parseLong(newValue));
            } else {
                checkVramGranularityValue(null);
            }

            wizardDialog.getFinishButton().setDisable(!checkAllFields());

        });

        sliderGranularityVcpus.valueProperty().addListener((observable, oldValue, newValue) -> {
            if (oldValue.longValue() != newValue.longValue()) {
                textFieldGranularityVcpus.textProperty().setValue(
                        String.valueOf(newValue.longValue()));
            }
        });

        sliderGranularityVram.valueProperty().addListener((observable, oldValue, newValue) -> {
            if (oldValue.longValue() != newValue.longValue()) {
                textFieldGranularityVram.textProperty().setValue(
                        String.valueOf(newValue.longValue()));
            }
        });

        // Validates the priority against 1 to 5 and updates the finish button like the other
        // fields.
        textFieldPriority.textProperty().addListener(
                (ObservableValue<? extends String> observableValue, String oldValue,
                String newValue) -> {

                    if (!newValue.isEmpty()) {
                        checkPriorityValue(Long.parseLong(newValue));
                    } else {
                        checkPriorityValue(null);
                    }

                    wizardDialog.getFinishButton().setDisable(!checkAllFields());

                });

        sliderPriority.valueProperty().addListener((observable, oldValue, newValue) -> {
            if (oldValue.longValue() != newValue.longValue()) {
                textFieldPriority.textProperty().setValue(String.valueOf(newValue.longValue()));
            }
        });

        return content;
    }

    /**
     * Has three outcomes. Null or a value of 0 or less clears requiredVcpus in PoolData and
     * returns false. A positive value above maxVcpus is still stored but shows the limit message
     * and returns false. Only a value from 1 to maxVcpus stores it, hides the label and moves the
     * slider.
     */
    private boolean checkVcpusRequiredValue(Long vcpus) {

        log.debug("checkVcpus " + vcpus);

        if (vcpus == null) {
            checkLabel.setText(I18n.tr("Introduce_required_vcpus_value"));
            checkLabel.setVisible(true);
            wizardDialog.getFinishButton().setDisable(true);
            ((PoolData) wizardDialog.getWizardData()).setRequiredVcpus(null);
            return false;
        } else if (vcpus > 0) {

            // The limit is the sum over the selected hosts. For example, hosts with 8 and 16
            // processors allow up to 24.
            if(vcpus <= maxVcpus){

                wizardDialog.getFinishButton().setDisable(false);
                checkLabel.setVisible(false);
                ((PoolData) wizardDialog.getWizardData()).setRequiredVcpus(vcpus);
                sliderRequiredVcpus.setValue(vcpus);
                return true;
            }else{
                //max

                wizardDialog.getFinishButton().setDisable(true);
                checkLabel.setText(I18n.tr("Required_vcpus_exceeds_maximum_available_from_hosts"));
                checkLabel.setVisible(true);
                ((PoolData) wizardDialog.getWizardData()).setRequiredVcpus(vcpus);
                return false;
            }

        } else {

            wizardDialog.getFinishButton().setDisable(true);
            checkLabel.setText(I18n.tr("Required_vcpus_must_be_greater_than_0"));
            checkLabel.setVisible(true);
            ((PoolData) wizardDialog.getWizardData()).setRequiredVcpus(null);
            return false;
        }

    }

    /**
     * Follows the same pattern as checkVcpusRequiredValue, but for memory against maxVram.
     */
    private boolean checkVramRequiredValue(Long vram) {

        if (vram == null) {
            checkLabel.setText(I18n.tr("Introduce_required_vram_value"));
            checkLabel.setVisible(true);
            wizardDialog.getFinishButton().setDisable(true);
            ((PoolData) wizardDialog.getWizardData()).setRequiredVram(null);
            return false;
        } else if (vram > 0) {

            if(vram <= maxVram){

                wizardDialog.getFinishButton().setDisable(false);
                checkLabel.setVisible(false);
                ((PoolData) wizardDialog.getWizardData()).setRequiredVram(vram);
                sliderRequiredVram.setValue(vram);
                return true;
            }else{
                //max

                wizardDialog.getFinishButton().setDisable(true);
                checkLabel.setText(I18n.tr("Required_vram_exceeds_maximum_available_from_hosts"));
                checkLabel.setVisible(true);
                ((PoolData) wizardDialog.getWizardData()).setRequiredVram(vram);
                return false;
            }

        } else {

            wizardDialog.getFinishButton().setDisable(true);
            checkLabel.setText(I18n.tr("Required_vram_must_be_greater_than_0"));
            checkLabel.setVisible(true);
            ((PoolData) wizardDialog.getWizardData()).setRequiredVram(null);
            return false;
        }
    }

    /**
     * Works like the required-value checks, but compares against the smallest single host. On
     * every failure it also empties the required processors field; that field's listener then sets
     * requiredVcpus in PoolData to null.
     */
    private boolean checkVcpusGranularityValue(Long vcpus) {

        if (vcpus == null) {
            checkLabel.setText(I18n.tr("Introduce_cpu_block_reservation_value"));
            checkLabel.setVisible(true);
            wizardDialog.getFinishButton().setDisable(true);
            ((PoolData) wizardDialog.getWizardData()).setGranularityVcpus(null);
            textFieldRequiredVcpus.textProperty().setValue(
                "");
            return false;
        } else if (vcpus > 0) {

            // For example, selected hosts with 8 and 16 processors allow blocks of at most 8,
            // while the required total may reach 24.
            if(vcpus <= maxVcpusHost){

                wizardDialog.getFinishButton().setDisable(false);
                checkLabel.setVisible(false);
                ((PoolData) wizardDialog.getWizardData()).setGranularityVcpus(vcpus);
                sliderGranularityVcpus.setValue(vcpus);

                // In automatic mode the required value follows the block. For example, a block of
                // 4 with factor 3 writes "12". Change listeners fire only when the text really
                // changes, so rewriting the same value ends the chain of nested checks.
                if(!manualValues){
                    textFieldRequiredVcpus.textProperty().setValue(
                        (vcpus * ((PoolData) wizardDialog.getWizardData()).getFactor()) + "");
                }
                
                return true;
            }else{
                //max

                wizardDialog.getFinishButton().setDisable(true);
                checkLabel.setText(I18n.tr("Vcpus_block_reservation_value_exceeds_maximum_available_from_hosts"));
                checkLabel.setVisible(true);
                ((PoolData) wizardDialog.getWizardData()).setGranularityVcpus(vcpus);
                textFieldRequiredVcpus.textProperty().setValue(
                "");
                return false;
            }

        } else {

            wizardDialog.getFinishButton().setDisable(true);
            checkLabel.setText(I18n.tr("vcpus_block_reservation_value_must_be_greater_than_0"));
            checkLabel.setVisible(true);
            ((PoolData) wizardDialog.getWizardData()).setGranularityVcpus(null);
            textFieldRequiredVcpus.textProperty().setValue(
                "");
            return false;
        }
    }

    /**
     * Follows the same pattern as checkVcpusGranularityValue, but for the memory block against
     * maxVramHost and the required memory field.
     */
    private boolean checkVramGranularityValue(Long vram) {
        log.debug("GRANULARITY VALUE:"+vram);
        if (vram == null) {
            checkLabel.setText(I18n.tr("Introduce_vram_block_reservation_value"));
            checkLabel.setVisible(true);
            wizardDialog.getFinishButton().setDisable(true);
            ((PoolData) wizardDialog.getWizardData()).setGranularityVram(null);
            textFieldRequiredVram.textProperty().setValue(
                "");
            return false;
        } else if (vram > 0) {

            if(vram <= maxVramHost){

                wizardDialog.getFinishButton().setDisable(false);
                checkLabel.setVisible(false);
                ((PoolData) wizardDialog.getWizardData()).setGranularityVram(vram);
                sliderGranularityVram.setValue(vram);

                if(!manualValues){
                    textFieldRequiredVram.textProperty().setValue(
                        (vram * ((PoolData) wizardDialog.getWizardData()).getFactor()) + "");
                }

                return true;
            }else{
                //max

                wizardDialog.getFinishButton().setDisable(true);
                checkLabel.setText(I18n.tr("Vram_block_reservation_value_exceeds_maximum_available_from_hosts"));
                checkLabel.setVisible(true);
                ((PoolData) wizardDialog.getWizardData()).setGranularityVram(vram);
                textFieldRequiredVram.textProperty().setValue(
                "");
                return false;
            }

        } else {

            wizardDialog.getFinishButton().setDisable(true);
            checkLabel.setText(I18n.tr("Vram_block_reservation_value_must_be_greater_than_0"));
            checkLabel.setVisible(true);
            ((PoolData) wizardDialog.getWizardData()).setGranularityVram(null);
            textFieldRequiredVram.textProperty().setValue(
                "");
            return false;
        }
    }

    /**
     * Accepts priorities 1 to 5. A value above 5 is still stored in PoolData, while null or a
     * value of 0 or less is stored as null.
     */
    private boolean checkPriorityValue(Long priority) {

        if (priority == null) {
            checkLabel.setText(I18n.tr("Introduce_priority_value"));
            checkLabel.setVisible(true);
            wizardDialog.getFinishButton().setDisable(true);
            ((PoolData) wizardDialog.getWizardData()).setPriority(null);
            return false;
        } else if (priority > 0) {

            if(priority <= 5){

                wizardDialog.getFinishButton().setDisable(false);
                checkLabel.setVisible(false);
                ((PoolData) wizardDialog.getWizardData()).setPriority(priority);
                sliderPriority.setValue(priority);
                return true;
            }else{
                //max

                wizardDialog.getFinishButton().setDisable(true);
                checkLabel.setText(I18n.tr("Priority_maximum_value_is_5"));
                checkLabel.setVisible(true);
                ((PoolData) wizardDialog.getWizardData()).setPriority(priority);
                return false;
            }

        } else {

            wizardDialog.getFinishButton().setDisable(true);
            checkLabel.setText(I18n.tr("Priority_must_be_greater_than_0"));
            checkLabel.setVisible(true);
            ((PoolData) wizardDialog.getWizardData()).setPriority(null);
            return false;
        }
    }

    /**
     * Requires both required values to be exact multiples of their blocks, checking processors
     * first. For example, required 12 with block 4 passes (12 % 4 = 0), while required 10 fails
     * (10 % 4 = 2). Any missing value gives the "fill all the fields" message.
     */
    private Boolean checkGranularityRelation() {

        PoolData data = (PoolData) wizardDialog.getWizardData();

        if ((data.getGranularityVcpus() != null) && (data.getRequiredVcpus() != null)) {
            if ((data.getRequiredVcpus() % data.getGranularityVcpus()) == 0) {
                if ((data.getGranularityVram() != null) && (data.getRequiredVram() != null)) {
                    if ((data.getRequiredVram() % data.getGranularityVram()) == 0) {
                        checkLabel.setVisible(false);
                        return true;
                    } else {
                        //"Required vram must be multiple of vram granularity"
                        checkLabel.setText(I18n.tr("Required_vram_must_be_multiple_of_vram_granularity"));
                        checkLabel.setVisible(true);
                        return false;
                    }
                } else {
                    checkLabel.setText(I18n.tr("Please_fill_all_the_fields"));
                    checkLabel.setVisible(true);
                    return false;
                }
            } else {
                //Required vcpus must be multiple of vcpus granularity
                checkLabel.setText(I18n.tr("Required_vcpus_must_be_multiple_of_vcpus_granularity"));
                checkLabel.setVisible(true);
                return false;
            }

        } else {
            checkLabel.setText(I18n.tr("Please_fill_all_the_fields"));
            checkLabel.setVisible(true);
            return false;
        }
    }

    /**
     * Checks if all fields in this page are valid
     */
    private boolean checkAllFields() {


        // The && stops at the first failing check. Every check before it hid the label and enabled
        // the button, so the label ends up showing that first failure's message. The order
        // matters: blocks come first because, in automatic mode, they rewrite the required fields
        // that are checked next.
        return checkVramGranularityValue(((PoolData) wizardDialog.getWizardData()).getGranularityVram())
                && checkVcpusGranularityValue(((PoolData) wizardDialog.getWizardData()).getGranularityVcpus())
                && checkVcpusRequiredValue(((PoolData) wizardDialog.getWizardData()).getRequiredVcpus())
                && checkVramRequiredValue(((PoolData) wizardDialog.getWizardData()).getRequiredVram())
                && checkGranularityRelation()
                && checkPriorityValue(((PoolData) wizardDialog.getWizardData()).getPriority());
    }

    /**
     * Runs when the page is shown. It recomputes the limits from the hosts currently chosen in
     * PoolData, so changing the selection earlier in the wizard takes effect here.
     */
    @Override
    public void nextLoadAction() {

        maxVcpus = 0l;
        maxVram = 0l;
        // The minima start at Long.MAX_VALUE so that the first host always lowers them. With no
        // selected hosts the totals stay 0, so every positive required value fails its check.
        maxVcpusHost = Long.MAX_VALUE;
        maxVramHost = Long.MAX_VALUE;

        PoolData data = (PoolData) wizardDialog.getWizardData();

        // Totals over the selected hosts, and the smallest single host as block limit
        for (Host host : DataWarehouse.getInstance().getHostObjects().values()) {
            // Only hosts whose id is in the pool's host list count toward the limits.
            if (data.getHostList().contains(host.getId())) {

                try {
                    HostInfo hostInfo = DataWarehouse.getInstance().
                    getHostInfoFromManager(host,
                    LoginController.getInstance().getCookie());
                    maxVcpus += hostInfo.getVcpus_total().longValue();
                    maxVram += hostInfo.getVram_total().longValue();
                    if(hostInfo.getVcpus_total() < maxVcpusHost){
                        maxVcpusHost = hostInfo.getVcpus_total().longValue();
                    }
                    if(hostInfo.getVram_total() < maxVramHost){
                        maxVramHost = hostInfo.getVram_total().longValue();
                    }
                } catch (SeldenorException ex) {
                    // If one host's details cannot be read, all four limits are reset to the fixed
                    // values 50 and 200. Hosts later in the loop still add to those totals and can
                    // lower those minima.
                    log.debug("Problem getting host resources", ex);
                    maxVcpus = 50l;
                    maxVram = 200l;
                    maxVcpusHost = 50l;
                    maxVramHost = 200l;
                }
            }
        }

        // The slider ranges follow the same limits that the checks enforce.
        sliderRequiredVcpus.setMax(maxVcpus);
        sliderRequiredVram.setMax(maxVram);
        sliderGranularityVcpus.setMax(maxVcpusHost);
        sliderGranularityVram.setMax(maxVramHost);

        // When modifying a pool, the stored values are loaded. A new pool starts with every field
        // at 1.
        if(wizardDialog instanceof ModifyPoolWizard){

            // The factor comes from integer division. For example, required 10 with block 4 gives
            // factor 2.
            Long factor = data.getRequiredVcpus() / data.getGranularityVcpus();
            // Setting the blocks and the factor recomputes both required values as block times
            // factor. Stored values that differ from that were entered by hand, so they are kept
            // here and the page opens in manual mode with them.
            Long requiredVcpus = data.getRequiredVcpus();
            Long requiredVram = data.getRequiredVram();
            // Both sides are compared as numbers, since the product is a primitive long.
            // Continuing the example, 4 × 2 = 8 differs from 10, so the page opens in manual mode.
            boolean manual = requiredVcpus != data.getGranularityVcpus() * factor
                    || requiredVram != data.getGranularityVram() * factor;

            // Each write runs its field's listener in turn: blocks, then the factor (which
            // recomputes the required values), then the priority.
            textFieldGranularityVram.textProperty().setValue(
                data.getGranularityVram().toString());
            textFieldGranularityVcpus.textProperty().setValue(
                data.getGranularityVcpus().toString());
            textFieldMultiplyFactor.textProperty().setValue(factor + "");
            textFieldPriority.textProperty().setValue(
                data.getPriority().toString());
            if(manual){
                // Selecting the box runs its listener first, which sets both blocks to 1 and
                // enables the required fields. The saved required values are then written into
                // those fields.
                checkBoxManualValues.setSelected(true);
                textFieldRequiredVcpus.textProperty().setValue(requiredVcpus.toString());
                textFieldRequiredVram.textProperty().setValue(requiredVram.toString());
            }
        }else{
            // A block of 1 with factor 1 gives required values of 1.
            textFieldGranularityVram.textProperty().setValue("1");
            textFieldGranularityVcpus.textProperty().setValue("1");
            textFieldMultiplyFactor.textProperty().setValue("1");
            textFieldPriority.textProperty().setValue("1");
        }


        // Sets the final button state after all the programmatic writes, and leaves the label
        // showing the first failing check, if any.
        wizardDialog.getFinishButton().setDisable(!checkAllFields());

    }
}
