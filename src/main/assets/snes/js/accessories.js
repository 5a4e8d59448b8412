// The accessory list page: each row calls selectAccessory(id), which asks the app to open it.
function selectAccessory(accessoryId) {
    if (window.appInterface) {
        window.appInterface.postMessage('SelectAccessory|' + accessoryId);
    }
}
